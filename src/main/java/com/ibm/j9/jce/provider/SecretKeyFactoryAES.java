/*
 * Makes SecretKeyAES keys from key bytes whose length BlockCipherAES accepts.
 */
package com.ibm.j9.jce.provider;

import javax.crypto.SecretKey;

public final class SecretKeyFactoryAES extends SecretKeyFactoryJ9 {

	public SecretKeyFactoryAES() {
		super(new BlockCipherAES());
	}

	protected SecretKey createKey(byte[] key) {
		return new SecretKeyAES(key);
	}
}
