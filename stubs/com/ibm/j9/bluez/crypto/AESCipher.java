/*
 * Stands in for the native crypto library (CL3) that is not in this repository: AES.
 */
package com.ibm.j9.bluez.crypto;

public final class AESCipher {

	/**
	 * Makes an AES key handle; only a 16 byte block size is supported.
	 */
	public static CL3Key aesKey(byte[] key, int off, int len, int blockSize) {
		if (blockSize != 16) {
			throw new CL3Exception("AES block size must be 16 bytes: " + blockSize); //$NON-NLS-1$
		}
		return new CL3Key("AES", key, off, len, 16); //$NON-NLS-1$
	}

	/**
	 * opMode 0 encrypts, 1 decrypts; ECB when iv is null, else CBC that updates iv.
	 */
	public static void aes(CL3Key key, int opMode, byte[] iv, int ivOff, byte[] in, int inOff, byte[] out, int outOff, int len) {
		CL3Key.crypt(key, opMode, iv, ivOff, in, inOff, out, outOff, len);
	}
}
