/*
 * Produces 24-byte keys from random bytes passed through Util.getParityAdjusted and wrapped in
 * SecretKeyDESede. Sizes 112 and 168 are both accepted, and both yield the same 24 bytes. Any
 * other size, or any AlgorithmParameterSpec, is refused.
 */
package com.ibm.j9.jce.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public final class KeyGeneratorDESede extends KeyGeneratorSpi {
	
	private SecureRandom random;
	private static final int KEYLEN_BYTES = 24;
	private static final int EFFECTIVE_KEYLEN_BITS_2DES = 112;
	private static final int EFFECTIVE_KEYLEN_BITS_3DES = 168;
	private int keylen = KEYLEN_BYTES;

	
	protected void engineInit(SecureRandom random) {
		if (random==null)
			this.random = new SecureRandom();
		else
			this.random = random;
	}

	protected void engineInit(AlgorithmParameterSpec params, SecureRandom sr) throws InvalidAlgorithmParameterException {
		throw new InvalidAlgorithmParameterException(Msg.getString("JCP020"));
	}

	protected void engineInit(int keylen, SecureRandom random) {
		// A size other than the two accepted values fails here, before a null random would raise
		// NullPointerException.
		verifyKeyLength(keylen);
		if (random==null) throw new NullPointerException();
		this.random = random;
	}

	protected SecretKey engineGenerateKey() {
		// Created on demand when no init supplied a generator.
		if (random == null) {
			random = new SecureRandom();
		}

		byte[] keyMaterial = new byte[KEYLEN_BYTES];
		random.nextBytes(keyMaterial);
		byte[] parityAdjustedKeyMaterial = Util.getParityAdjusted(keyMaterial, 0, KEYLEN_BYTES);
		return new SecretKeyDESede(parityAdjustedKeyMaterial);
	}
	
	private void verifyKeyLength(int keyLen) throws InvalidParameterException {
		if (keyLen != EFFECTIVE_KEYLEN_BITS_2DES && keyLen != EFFECTIVE_KEYLEN_BITS_3DES) {
			throw new InvalidParameterException(Msg.getString("JCP019"));
		}
	}
}
