/*
 * Makes SecretKeyDESede keys, with their library handles, from lengths BlockCipherDESede accepts.
 */
package com.ibm.j9.jce.provider;

import javax.crypto.SecretKey;

public final class SecretKeyFactoryDESede extends SecretKeyFactoryJ9 {

	public SecretKeyFactoryDESede() {
		super(new BlockCipherDESede());
	}

	protected SecretKey createKey(byte[] key) {
		return new SecretKeyDESede(key);
	}
}
