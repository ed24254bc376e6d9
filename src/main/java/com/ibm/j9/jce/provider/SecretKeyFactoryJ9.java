/*
 * Turns raw key bytes into a concrete algorithm's key. engineGenerateSecret takes them from a
 * SecretKeySpec and engineTranslateKey from any RAW-format key. Both check the length with the
 * cipher given to the constructor before the subclass's createKey builds the key. engineGetKeySpec
 * goes the other way, wrapping a key's encoded bytes and algorithm name in a SecretKeySpec.
 */
package com.ibm.j9.jce.provider;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

/**
 * Turns SecretKeySpecs into this provider's keys for a block cipher, accepting the key lengths
 * that cipher accepts.
 */
public abstract class SecretKeyFactoryJ9 extends SecretKeyFactorySpi {

	/**
	 * Used here only for validateKeyLength; this class never ciphers with it.
	 */
	private final BlockCipherSpi cipher;

	SecretKeyFactoryJ9(BlockCipherSpi cipher) {
		this.cipher = cipher;
	}

	protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
		if (!(keySpec instanceof SecretKeySpec)) {
			throw new InvalidKeySpecException();
		}
		byte[] keyBytes = ((SecretKeySpec) keySpec).getEncoded();
		// Checked before createKey, which takes the bytes as they are and relies on this length
		// check.
		if (!cipher.validateKeyLength(keyBytes.length)) {
			throw new InvalidKeySpecException(Msg.getString("K0351")); //$NON-NLS-1$
		}
		return createKey(keyBytes);
	}

	protected KeySpec engineGetKeySpec(SecretKey key, Class keySpec) throws InvalidKeySpecException {
		// The check is identity, so only SecretKeySpec itself is served and a subclass of it is
		// refused too.
		if (keySpec != SecretKeySpec.class) {
			throw new InvalidKeySpecException();
		}
		return new SecretKeySpec(key.getEncoded(), key.getAlgorithm());
	}

	protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException {
		byte[] keyBytes = key.getEncoded();
		// A null encoding or a format other than RAW is refused first, so the length check below
		// never reads a null array.
		if (!"RAW".equals(key.getFormat()) || keyBytes == null) { //$NON-NLS-1$
			throw new InvalidKeyException(Msg.getString("K0360")); //$NON-NLS-1$
		}
		if (!cipher.validateKeyLength(keyBytes.length)) {
			throw new InvalidKeyException(Msg.getString("K0351")); //$NON-NLS-1$
		}
		return createKey(keyBytes);
	}

	/**
	 * Makes this algorithm's key from key bytes of a valid length.
	 */
	protected abstract SecretKey createKey(byte[] key);
}
