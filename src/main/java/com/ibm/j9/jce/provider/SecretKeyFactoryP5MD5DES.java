/*
 * Makes PasswordKey objects holding a password, salt and iteration count, from a PBEKeySpec or
 * from any PBEKey, and turns such keys back into PBEKeySpecs. No key is derived here; the key only
 * carries these values to the ciphers that take it. PasswordKey copies its arrays on the way in
 * and on the way out, so a caller can clear or change its own spec or key without affecting it.
 */
package com.ibm.j9.jce.provider;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.interfaces.PBEKey;
import javax.crypto.spec.PBEKeySpec;

/**
 * Makes the password keys that CipherP5MD5DES and CipherP5MD5DESede take.
 */
public final class SecretKeyFactoryP5MD5DES extends SecretKeyFactorySpi {

	/**
	 * A password with an optional salt (null when absent) and an iteration count.
	 */
	static final class PasswordKey implements PBEKey {

		private final char[] password;
		private final byte[] salt;
		private final int iterationCount;

		PasswordKey(char[] password, byte[] salt, int iterationCount) {
			// A null password makes clone throw NullPointerException, while a null salt is kept as
			// null.
			this.password = (char[]) password.clone();
			this.salt = salt == null ? null : (byte[]) salt.clone();
			this.iterationCount = iterationCount;
		}

		public char[] getPassword() {
			return (char[]) password.clone();
		}

		public byte[] getSalt() {
			return salt == null ? null : (byte[]) salt.clone();
		}

		public int getIterationCount() {
			return iterationCount;
		}

		public String getAlgorithm() {
			return "PBEWithMD5AndDES"; //$NON-NLS-1$
		}

		public String getFormat() {
			return "RAW"; //$NON-NLS-1$
		}

		/**
		 * Returns the low byte of each password character.
		 */
		public byte[] getEncoded() {
			// The cast keeps only the low 8 bits of each char, so 'é' (0xE9) stays 0xE9 but '€'
			// (0x20AC) becomes 0xAC.
			byte[] encoded = new byte[password.length];
			for (int i = 0; i < password.length; i++) {
				encoded[i] = (byte) password[i];
			}
			return encoded;
		}
	}

	protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
		if (!(keySpec instanceof PBEKeySpec)) {
			throw new InvalidKeySpecException();
		}
		PBEKeySpec spec = (PBEKeySpec) keySpec;
		return new PasswordKey(spec.getPassword(), spec.getSalt(), spec.getIterationCount());
	}

	protected KeySpec engineGetKeySpec(SecretKey key, Class keySpec) throws InvalidKeySpecException {
		if (!(key instanceof PBEKey) || keySpec != PBEKeySpec.class) {
			throw new InvalidKeySpecException();
		}
		PBEKey pbeKey = (PBEKey) key;
		// A key without salt gives a password-only spec, whose iteration count is then 0, so any
		// count the key held is dropped.
		if (pbeKey.getSalt() == null) {
			return new PBEKeySpec(pbeKey.getPassword());
		}
		return new PBEKeySpec(pbeKey.getPassword(), pbeKey.getSalt(), pbeKey.getIterationCount());
	}

	protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException {
		if (!(key instanceof PBEKey)) {
			throw new InvalidKeyException();
		}
		PBEKey pbeKey = (PBEKey) key;
		// Any PBEKey is rebuilt as a PasswordKey that reports PBEWithMD5AndDES, whatever algorithm
		// name the given key had.
		return new PasswordKey(pbeKey.getPassword(), pbeKey.getSalt(), pbeKey.getIterationCount());
	}
}
