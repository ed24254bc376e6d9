package com.ibm.j9.jce.provider;

/**
 * An AES key; BlockCipherAES builds its key handle from the key bytes.
 */
public final class SecretKeyAES extends SecretKeyJ9 {

	/**
	 * The length is not checked here. SecretKeyFactoryJ9 validates it before creating keys.
	 */
	SecretKeyAES(byte[] key) {
		super("AES", key); //$NON-NLS-1$
	}
}
