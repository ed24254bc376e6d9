/*
 * Produces 8-byte keys from random bytes passed through Util.getParityAdjusted and wrapped in
 * SecretKeyDES. Size initialization accepts only 56 and does not change the output length. Spec
 * initialization is refused.
 */
package com.ibm.j9.jce.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public class KeyGeneratorDES extends KeyGeneratorSpi{
	
	private SecureRandom random;
	private static final int KEYLEN_BYTES = 8;
	private static final int EFFECTIVE_KEYLEN_BITS = 56;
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
		// The size is checked before the random, so a wrong size throws InvalidParameterException
		// even when random is null.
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
		return new SecretKeyDES(parityAdjustedKeyMaterial);
	}
	
	private void verifyKeyLength(int keyLen) throws InvalidParameterException {
		if (keyLen != EFFECTIVE_KEYLEN_BITS) {
			throw new InvalidParameterException(Msg.getString("JCP019"));
		}
	}
}
