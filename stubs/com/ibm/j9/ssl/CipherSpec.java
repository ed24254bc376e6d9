/*
 * Stands in for a part of the SSL engine that is not in this repository: the names of the cipher
 * suites it offers for SSLv3 and TLSv1, here those of the JDK's JSSE that use only RSA key
 * exchange, AES, DESede or DES in CBC mode and SHA.
 */
package com.ibm.j9.ssl;

public class CipherSpec {

	public static final String[] SUPPORTED_SPEC_IDS = {
			"TLS_RSA_WITH_AES_256_CBC_SHA", //$NON-NLS-1$
			"TLS_RSA_WITH_AES_128_CBC_SHA", //$NON-NLS-1$
			"SSL_RSA_WITH_3DES_EDE_CBC_SHA", //$NON-NLS-1$
			"SSL_RSA_WITH_DES_CBC_SHA" }; //$NON-NLS-1$
}
