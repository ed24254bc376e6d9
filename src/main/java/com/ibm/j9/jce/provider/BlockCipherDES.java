/*
 * Adapts single DES to the shared BlockCipherSpi engine, which handles modes, padding and
 * buffering and calls update to transform data. update casts the key to SecretKeyDES and passes
 * its keyHandle, the IV, the offsets and the length to DES.des. Blocks and raw keys are both 8
 * bytes.
 */
package com.ibm.j9.jce.provider;

import com.ibm.j9.bluez.crypto.DES;

import java.security.Key;

public class BlockCipherDES extends BlockCipherSpi {

    /* (non-Javadoc)
     * @see com.ibm.j9.jce.provider.BlockCipherSpi#update(java.security.Key, int, byte[], int, byte[], int, byte[], int, int)
     */
  	protected void update(Key key, int opMode, byte[] iv, int ivOffset, byte[] input, int inputOffset, byte[] output, int outputOffset, int lengthInputData) {
  		SecretKeyDES k = (SecretKeyDES) key;
  		DES.des(k.keyHandle, opMode, iv, ivOffset, input, inputOffset, output, outputOffset, lengthInputData);
  	}

    /**
     * Package-level entry for setting the IV: the base class copies the first 8 bytes into both
     * the stored and the working IV, and null clears both.
     */
    void setIV(byte[] iv) {
        setInitializationVector(iv);
    }

	protected void algorithmSpecificReset() {
		// there is currently no support for resetting the key schedule specifically
	}

	protected int getDefaultBlockSizeInBytes() {
		return 8;
	}

	protected boolean isValidBlockSize(int blockSizeInBytes) {
		if (blockSizeInBytes == 8) {
			return true;
		}
		return false;
	}

    protected String getAlgorithmName() {
        return "DES"; //$NON-NLS-1$
    }

    protected String getProviderID() {
        return "J9JCE"; //$NON-NLS-1$
    }

    protected boolean validateKeyLength(int keyLength) {
        return isValidBlockSize(keyLength);
    }

    protected boolean validateKeyType(Key key) {
        return key instanceof SecretKeyDES;
    }
}
