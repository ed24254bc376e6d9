/*
 * Adapts Blowfish to the shared BlockCipherSpi engine, which handles modes, padding and buffering
 * and calls update here to transform data. update casts the key to SecretKeyBlowfish and passes
 * its keyHandle, the IV, the offsets and the length straight to CL3.blowfish. Blocks are fixed at
 * 8 bytes, and raw keys of 1 to 56 bytes are accepted.
 */
package com.ibm.j9.jce.provider;

import com.ibm.j9.bluez.crypto.CL3;

import java.security.Key;

final public class BlockCipherBlowfish extends BlockCipherSpi {

    /* (non-Javadoc)
     * @see com.ibm.j9.jce.provider.BlockCipherSpi#update(java.security.Key, int, byte[], int, byte[], int, byte[], int, int)
     */
    protected void update(Key key, int opMode, byte[] iv, int ivOffset, byte[] input, int inputOffset, byte[] output, int outputOffset, int lengthInputData) {
    	SecretKeyBlowfish k = (SecretKeyBlowfish) key;
        CL3.blowfish(k.keyHandle, opMode, iv, ivOffset, input, inputOffset, 
                output, outputOffset, lengthInputData);
    }

	protected void algorithmSpecificReset() {
		// there is currently no support for resetting the key schedule specifically

	}

	protected int getDefaultBlockSizeInBytes() {
		return 8;
	}

	/**
	 * Only 8 passes, so engineSetMode accepts "CFB64" (64 / 8 = 8) but rejects "CFB32" (32 / 8 =
	 * 4) with NoSuchAlgorithmException.
	 */
	protected boolean isValidBlockSize(int blockSize) {
		if (blockSize == 8) {
			return true;
		}
		return false;
	}

    protected String getAlgorithmName() {
        return "Blowfish"; //$NON-NLS-1$
    }

    protected String getProviderID() {
        return "J9JCE"; //$NON-NLS-1$
    }

    protected boolean validateKeyLength(int length) {
        if (length < 1 || length > 56) {
            return false;
        }
        return true;
    }

    protected boolean validateKeyType(Key key) {
        return key instanceof SecretKeyBlowfish;
    }
}
