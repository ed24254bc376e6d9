/*
 * Stands in for the native crypto library (CL3) that is not in this repository: DES and triple
 * DES.
 */
package com.ibm.j9.bluez.crypto;

public final class DES {

	/**
	 * 8 bytes make a DES key, 16 or 24 bytes a DESede key; 16 bytes K1 K2 mean K1 K2 K1.
	 */
	public static CL3Key desKey(byte[] key, int off, int len) {
		if (len == 16) {
			byte[] k = new byte[24];
			System.arraycopy(key, off, k, 0, 16);
			System.arraycopy(key, off, k, 16, 8);
			return new CL3Key("DESede", k, 0, 24, 8); //$NON-NLS-1$
		}
		return new CL3Key(len == 8 ? "DES" : "DESede", key, off, len, 8); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * opMode 0 encrypts, 1 decrypts; ECB when iv is null, else CBC that updates iv.
	 */
	public static void des(CL3Key key, int opMode, byte[] iv, int ivOff, byte[] in, int inOff, byte[] out, int outOff, int len) {
		CL3Key.crypt(key, opMode, iv, ivOff, in, inOff, out, outOff, len);
	}
}
