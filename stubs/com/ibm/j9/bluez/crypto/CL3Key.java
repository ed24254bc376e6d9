/*
 * Stands in for the native crypto library (CL3) that is not in this repository: a symmetric key
 * handle, and the ECB/CBC routine shared by AES, DES, DESede and Blowfish.
 */
package com.ibm.j9.bluez.crypto;

import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Key handle for a block cipher. The JDK ciphers made from it are not serialized.
 */
public final class CL3Key implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String alg;
	private final byte[] key;
	private final int blockSize;
	private transient Cipher[] ciphers;

	/**
	 * Copies the key; a key the JDK cipher refuses fails here with CL3Exception.
	 */
	CL3Key(String alg, byte[] key, int off, int len, int blockSize) {
		this.alg = alg;
		this.key = Arrays.copyOfRange(key, off, off + len);
		this.blockSize = blockSize;
		cipher(0);
	}

	/**
	 * The SunJCE ECB cipher for opMode 0 (encrypt) or 1 (decrypt), made on first use.
	 */
	private Cipher cipher(int opMode) {
		if (ciphers == null) {
			ciphers = new Cipher[2];
		}
		if (ciphers[opMode] == null) {
			try {
				Cipher c = Cipher.getInstance(alg + "/ECB/NoPadding", "SunJCE"); //$NON-NLS-1$
				c.init(opMode == 0 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, alg));
				ciphers[opMode] = c;
			} catch (GeneralSecurityException e) {
				throw new CL3Exception(e);
			}
		}
		return ciphers[opMode];
	}

	/**
	 * ECB over len bytes when iv is null; otherwise CBC from iv[ivOff..], which is left holding the
	 * last ciphertext block so that the next call continues the chain. in and out may overlap.
	 */
	static void crypt(CL3Key k, int opMode, byte[] iv, int ivOff, byte[] in, int inOff, byte[] out, int outOff, int len) {
		int bs = k.blockSize;
		// src is a copy of the input; after CBC encryption it holds the ciphertext.
		byte[] src = Arrays.copyOfRange(in, inOff, inOff + len);
		byte[] res = src;
		Cipher c = k.cipher(opMode);
		try {
			if (iv == null) {
				res = c.doFinal(src);
			} else if (opMode == 0) {
				for (int i = 0; i < len; i += bs) {
					xor(src, i, i == 0 ? iv : src, i == 0 ? ivOff : i - bs, bs);
					c.doFinal(src, i, bs, src, i);
				}
			} else {
				res = c.doFinal(src);
				for (int i = 0; i < len; i += bs) {
					xor(res, i, i == 0 ? iv : src, i == 0 ? ivOff : i - bs, bs);
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CL3Exception(e);
		}
		if (iv != null && len > 0) {
			System.arraycopy(src, len - bs, iv, ivOff, bs);
		}
		System.arraycopy(res, 0, out, outOff, len);
	}

	private static void xor(byte[] a, int aOff, byte[] b, int bOff, int n) {
		for (int i = 0; i < n; i++) {
			a[aOff + i] ^= b[bOff + i];
		}
	}
}
