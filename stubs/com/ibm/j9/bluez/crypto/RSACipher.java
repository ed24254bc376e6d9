/*
 * Stands in for the native crypto library (CL3) that is not in this repository: RSA.
 */
package com.ibm.j9.bluez.crypto;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;

/**
 * format 0 is no padding, 0x20 PKCS#1 v1.5, 0x60 OAEP with SHA-1 and MGF1. Each call returns the
 * number of bytes written to out.
 */
public final class RSACipher {

	public static int rsaEncrypt(CL3 key, int format, SecureRandom random, byte[] in, int off, int len, byte[] out, int outOff) {
		return rsa(Cipher.ENCRYPT_MODE, key, format, random, in, off, len, out, outOff);
	}

	public static int rsaDecrypt(CL3 key, int format, SecureRandom random, byte[] in, int off, int len, byte[] out, int outOff) {
		return rsa(Cipher.DECRYPT_MODE, key, format, random, in, off, len, out, outOff);
	}

	/**
	 * Private key encryption; with PKCS#1 padding this uses block type 1.
	 */
	public static int rsaSign(CL3 key, int format, SecureRandom random, byte[] in, int off, int len, byte[] out, int outOff) {
		return rsa(Cipher.ENCRYPT_MODE, key, format, random, in, off, len, out, outOff);
	}

	/**
	 * Public key recovery of what rsaSign produced.
	 */
	public static int rsaDecryptSignature(CL3 key, int format, SecureRandom random, byte[] in, int off, int len, byte[] out, int outOff) {
		return rsa(Cipher.DECRYPT_MODE, key, format, random, in, off, len, out, outOff);
	}

	/**
	 * The key type held by the handle decides between encryption and signing.
	 */
	private static int rsa(int mode, CL3 key, int format, SecureRandom random, byte[] in, int off, int len, byte[] out, int outOff) {
		String padding = format == 0 ? "NoPadding" : format == 0x20 ? "PKCS1Padding" //$NON-NLS-1$ //$NON-NLS-2$
				: format == 0x60 ? "OAEPWithSHA-1AndMGF1Padding" : null; //$NON-NLS-1$
		if (padding == null) {
			throw new CL3Exception("unknown RSA format " + format); //$NON-NLS-1$
		}
		try {
			Cipher c = Cipher.getInstance("RSA/ECB/" + padding, "SunJCE"); //$NON-NLS-1$ //$NON-NLS-2$
			c.init(mode, key.rsa, random);
			return c.doFinal(in, off, len, out, outOff);
		} catch (GeneralSecurityException e) {
			throw new CL3Exception(e);
		}
	}
}
