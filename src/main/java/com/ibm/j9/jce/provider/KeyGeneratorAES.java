/*
 * Produces random secret keys wrapped in SecretKeyAES, 16 bytes unless initialized to 128, 192 or
 * 256 bits. If no init supplied a SecureRandom, one is created on first use. Initialization with a
 * parameter spec is always refused.
 */
package com.ibm.j9.jce.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public class KeyGeneratorAES extends KeyGeneratorSpi {
	
	private static final int DEFAULT_KEY_LEN_BYTES = 16;
		
	private SecureRandom secureRandom = null;
	
	private int keyLengthBytes = DEFAULT_KEY_LEN_BYTES;
	
	public KeyGeneratorAES() {
		
	}
	
	protected SecretKey engineGenerateKey() {
		// Only null when no engineInit call has stored a generator.
		if (secureRandom == null) {
			secureRandom = new SecureRandom();
		}
		byte[] keyMaterial = new byte[keyLengthBytes];
		secureRandom.nextBytes(keyMaterial);
		return new SecretKeyAES(keyMaterial);
	}
	
	protected void engineInit(AlgorithmParameterSpec params, SecureRandom sr) throws InvalidAlgorithmParameterException {
		throw new InvalidAlgorithmParameterException(Msg.getString("JCP004"));
	}
	
	protected void engineInit(int keylen, SecureRandom random) {
		
		switch (keylen) {
			case 128 :
			case 192 :
			case 256 :
				// Bits are converted to bytes, so 192 gives 24. The length is stored before random
				// is checked, so a call with a null random still leaves the new size in place.
				keyLengthBytes = keylen / 8;
			break;
			default :
				throw new InvalidParameterException();
		}
		if (random == null) {
			throw new IllegalArgumentException();
		}
		secureRandom = random;					
	}
	
	protected void engineInit(SecureRandom random) {
		if (random == null ) {
			secureRandom = new SecureRandom();
		} else {
			secureRandom = random;
		}
	}
}
