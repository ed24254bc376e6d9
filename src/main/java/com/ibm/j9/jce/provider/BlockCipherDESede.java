/*
 * Adapts DESede to the shared BlockCipherSpi engine, which handles modes, padding and buffering
 * and calls update to transform data. update casts the key to SecretKeyDESede and passes its
 * keyHandle to the same DES.des entry point that BlockCipherDES uses. Blocks are fixed at 8 bytes.
 */
package com.ibm.j9.jce.provider;

import com.ibm.j9.bluez.crypto.DES;

import java.security.Key;

final public class BlockCipherDESede extends BlockCipherSpi {

    /* (non-Javadoc)
     * @see com.ibm.j9.jce.provider.BlockCipherSpi#update(java.security.Key, int, byte[], int, byte[], int, byte[], int, int)
     */
    protected void update(Key key, int opMode, byte[] iv, int ivOffset, byte[] input, int inputOffset,
            byte[] output, int outputOffset, int lengthInputData) {
        SecretKeyDESede k = (SecretKeyDESede) key;
        DES.des(k.keyHandle, opMode, iv, ivOffset, input, inputOffset, 
                output, outputOffset, lengthInputData);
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
        return "DESede"; //$NON-NLS-1$
    }

    protected String getProviderID() {
        return "J9JCE"; //$NON-NLS-1$
    }

    /**
     * Only raw keys of 16 or 24 bytes pass. Any other length, such as 8, makes validateKey throw
     * InvalidKeyException.
     */
    protected boolean validateKeyLength(int keyLength) {
        switch (keyLength) {
        case 24:
        case 16:
            return true;
        default:
            return false;
        }
    }

    protected boolean validateKeyType(Key key) {
        return key instanceof SecretKeyDESede;
    }
}
