/*
 * Runs AES blocks through the AESCipher routines. It builds a CL3Key from the SecretKeyAES key
 * bytes on the first update and reuses it until algorithmSpecificReset clears it, so the next
 * update builds a new one.
 */
package com.ibm.j9.jce.provider;

import com.ibm.j9.bluez.crypto.AESCipher;
import com.ibm.j9.bluez.crypto.CL3Key;

import java.security.Key;

public class BlockCipherAES extends BlockCipherSpi {

	private CL3Key cl3KeyHandle = null;

	protected void update(Key k, int mode, byte[] iv, int ivOff, byte[] data, int off, byte[] to, int pos, int len) {

		if (cl3KeyHandle == null) {

			// The cast expects a SecretKeyAES, the only type validateKeyType accepts, and any
			// other key type throws ClassCastException.
			SecretKeyAES key = (SecretKeyAES)k;
			cl3KeyHandle = AESCipher.aesKey(key.keyMaterial, 0, key.keyMaterial.length, blockSizeBytes);
		}

		AESCipher.aes(cl3KeyHandle, mode, iv, ivOff, data, off, to, pos, len);
	}

	protected void algorithmSpecificReset() {
		cl3KeyHandle = null;
	}

	protected int getDefaultBlockSizeInBytes() {
		return 16;
	}

	protected boolean isValidBlockSize(int blockSizeInBytes) {
		switch (blockSizeInBytes){
		case 16:
			return true;
		case 24:
			return true;
		case 32:
			return true;
		default:
			return false;
		}
	}

	protected String getAlgorithmName() {
		return "AES"; //$NON-NLS-1$
	}

	protected String getProviderID() {
		return "J9JCE"; //$NON-NLS-1$
	}

	@Override
	protected boolean validateKeyType(Key key) {
		return key instanceof SecretKeyAES;
	}

	@Override
	protected boolean validateKeyLength(int keyLength) {
		// Key lengths follow the block size rule, so only 16, 24 or 32 are accepted.
		return isValidBlockSize(keyLength);
	}

}
