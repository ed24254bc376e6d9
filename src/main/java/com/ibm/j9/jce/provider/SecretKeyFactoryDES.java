/*
 * Makes SecretKeyDES keys, with their library handles, from lengths BlockCipherDES accepts.
 */
package com.ibm.j9.jce.provider;

import javax.crypto.SecretKey;

public final class SecretKeyFactoryDES extends SecretKeyFactoryJ9 {

	public SecretKeyFactoryDES() {
		super(new BlockCipherDES());
	}

	protected SecretKey createKey(byte[] key) {
		return new SecretKeyDES(key);
	}
}
