/*
 * Exercises password-based encryption with MD5 and DES and with MD5 and triple DES. The provider's
 * SecretKeyFactory turns a password into a key, and the Cipher either picks the salt and iteration
 * count or receives them. Encryption without parameters must choose them and expose them through
 * getParameters, because decryption and unwrapping need them. Output must match SunJCE for the
 * same salt and count.
 */
package com.ibm.j9.jce.provider;

import static com.ibm.j9.jce.provider.BlockCipherTest.TEXT;
import static com.ibm.j9.jce.provider.BlockCipherTest.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

public class PBETest {

	static final char[] PASSWORD = "some words".toCharArray();

	@BeforeClass
	public static void install() {
		Security.insertProviderAt(new J9JCEProvider(), 1);
	}

	static SecretKey key(String algorithm, PBEKeySpec spec) throws Exception {
		return SecretKeyFactory.getInstance(algorithm, "J9JCE").generateSecret(spec);
	}

	@Test
	public void decryptsWithTheParametersOfTheEncryption() throws Exception {
		for (String algorithm : new String[] { "PBEWithMD5andDES", "PBEWithMD5andTripleDES" }) {
			// This key spec carries no salt, so the encrypting cipher has to choose one itself.
			SecretKey key = key(algorithm, new PBEKeySpec(PASSWORD));
			Cipher cipher = Cipher.getInstance(algorithm, "J9JCE");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] ciphertext = cipher.doFinal(TEXT);
			AlgorithmParameters parameters = cipher.getParameters();
			PBEParameterSpec spec = parameters.getParameterSpec(PBEParameterSpec.class);
			assertEquals(8, spec.getSalt().length);

			cipher = Cipher.getInstance(algorithm, "J9JCE");
			// Decryption is tried both from the PBEParameterSpec and from the AlgorithmParameters
			// object; each init resets the cipher, so one instance serves both tries.
			cipher.init(Cipher.DECRYPT_MODE, key, spec);
			assertArrayEquals(algorithm, TEXT, cipher.doFinal(ciphertext));
			cipher.init(Cipher.DECRYPT_MODE, key, parameters);
			assertArrayEquals(algorithm, TEXT, cipher.doFinal(ciphertext));
		}
	}

	@Test
	public void md5AndDesMatchesTheJdk() throws Exception {
		byte[] salt = bytes(8, 7);
		Cipher cipher = Cipher.getInstance("PBEWithMD5andDES", "J9JCE");
		// Here the salt and the count 20 travel in the J9JCE key spec, while SunJCE gets them as a
		// PBEParameterSpec; equal ciphertexts show the provider takes them from the key. JCA
		// algorithm names ignore case, so "andDES" and "AndDES" select the same algorithm.
		cipher.init(Cipher.ENCRYPT_MODE, key("PBEWithMD5andDES", new PBEKeySpec(PASSWORD, salt, 20)));
		Cipher jdk = Cipher.getInstance("PBEWithMD5AndDES", "SunJCE");
		jdk.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("PBEWithMD5AndDES", "SunJCE")
				.generateSecret(new PBEKeySpec(PASSWORD)), new PBEParameterSpec(salt, 20));
		assertArrayEquals(jdk.doFinal(TEXT), cipher.doFinal(TEXT));
	}

	@Test
	public void unwrapsTheWrappedSecretKey() throws Exception {
		SecretKey key = key("PBEWithMD5andDES", new PBEKeySpec(PASSWORD));
		SecretKey wrapped = new SecretKeySpec(bytes(8, 5), "DES");
		Cipher cipher = Cipher.getInstance("PBEWithMD5andDES", "J9JCE");
		cipher.init(Cipher.WRAP_MODE, key);
		byte[] wrapping = cipher.wrap(wrapped);
		// getParameters is evaluated before init runs, so it still returns the salt chosen during
		// wrapping.
		cipher.init(Cipher.UNWRAP_MODE, key, cipher.getParameters());
		assertArrayEquals(wrapped.getEncoded(), cipher.unwrap(wrapping, "DES", Cipher.SECRET_KEY).getEncoded());
	}

	@Test
	public void decryptingWithoutSaltIsRefused() throws Exception {
		Cipher cipher = Cipher.getInstance("PBEWithMD5andDES", "J9JCE");
		try {
			cipher.init(Cipher.DECRYPT_MODE, key("PBEWithMD5andDES", new PBEKeySpec(PASSWORD)),
					(AlgorithmParameterSpec) null);
			fail();
		} catch (InvalidAlgorithmParameterException expected) {
		}
	}
}
