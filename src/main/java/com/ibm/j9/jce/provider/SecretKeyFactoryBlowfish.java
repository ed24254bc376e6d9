/*
 * Makes SecretKeyBlowfish keys, each with its own library key handle, from lengths
 * BlockCipherBlowfish accepts.
 */
package com.ibm.j9.jce.provider;

import javax.crypto.SecretKey;

public final class SecretKeyFactoryBlowfish extends SecretKeyFactoryJ9 {

	public SecretKeyFactoryBlowfish() {
		super(new BlockCipherBlowfish());
	}

	protected SecretKey createKey(byte[] key) {
		return new SecretKeyBlowfish(key);
	}
}
