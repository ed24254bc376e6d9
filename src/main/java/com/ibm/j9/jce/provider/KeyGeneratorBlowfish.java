/*
 * Produces random keys wrapped in SecretKeyBlowfish. Keys are 16 bytes unless engineInit(int, ...)
 * chose a whole-byte size from 32 to 448 bits. A SecureRandom is created on demand when none was
 * supplied.
 */
package com.ibm.j9.jce.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public final class KeyGeneratorBlowfish extends KeyGeneratorSpi {
	
	private final int MIN_KEY_LEN_BITS = 32;
	private final int MAX_KEYLEN_SIZE_BYTES = 56;
	private final int DEFAULT_KEYLEN_SIZE_BYTES = 16;
	private final int BYTE_BIT_LEN = 8;
	private SecureRandom random;
	
	private int keyLengthBytes = DEFAULT_KEYLEN_SIZE_BYTES;
	
	protected void engineInit(SecureRandom random) {
		if (random == null) {
			this.random = new SecureRandom();
		}
		else {
			this.random = random;
		}
	}
	
	protected void engineInit(AlgorithmParameterSpec params, SecureRandom sr) throws InvalidAlgorithmParameterException {
		throw new InvalidAlgorithmParameterException(Msg.getString("JCP017"));
	}
	
	protected void engineInit(int keylen, SecureRandom random) throws InvalidParameterException {
		if (random==null) throw new NullPointerException();
		// The random is stored before the size is checked, so it is kept even when the size is
		// then rejected.
		this.random = random;

		/* Ensure keysize is valid */
		if (keylen < MIN_KEY_LEN_BITS) {
			throw new InvalidParameterException(Msg.getString("JCP019"));
		}
		else
		if (keylen % BYTE_BIT_LEN != 0) {
			throw new InvalidParameterException(Msg.getString("JCP018"));
		}
		
		// Example: 128 bits gives 16 bytes. 456 bits passes the earlier checks but gives 57 bytes,
		// over the 56-byte cap, so it is rejected. 450 bits already failed the multiple-of-8 test.
		int keyLenBytes = keylen / BYTE_BIT_LEN;
		if (keyLenBytes < 0 || keyLenBytes > MAX_KEYLEN_SIZE_BYTES) {
			throw new InvalidParameterException(Msg.getString("JCP019"));
		}
		
		keyLengthBytes = keyLenBytes;
	}
	
	protected SecretKey engineGenerateKey() {
		if (random == null) {
			random = new SecureRandom();
		}

		byte[] keyMaterial = new byte[keyLengthBytes];
		random.nextBytes(keyMaterial);
		return new SecretKeyBlowfish(keyMaterial);
	}
}
