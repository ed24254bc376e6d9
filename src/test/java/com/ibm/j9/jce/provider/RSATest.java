/*
 * Checks the provider's RSA cipher with a 1024-bit key pair made once in install. It covers round
 * trips with PKCS#1 padding, OAEP and no padding, interoperation with SunJCE, private-key
 * encryption, key wrapping and the refusal of oversized input. Each call of run builds a fresh
 * cipher.
 */
package com.ibm.j9.jce.provider;

import static com.ibm.j9.jce.provider.BlockCipherTest.TEXT;
import static com.ibm.j9.jce.provider.BlockCipherTest.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

public class RSATest {

	static KeyPair pair;

	@BeforeClass
	public static void install() throws Exception {
		Security.insertProviderAt(new J9JCEProvider(), 1);
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// 1024 bits gives a 128-byte modulus, which every length below relies on.
		generator.initialize(1024);
		pair = generator.generateKeyPair();
	}

	static byte[] run(String transformation, int mode, Key key, byte[] input) throws Exception {
		Cipher cipher = Cipher.getInstance(transformation, "J9JCE");
		cipher.init(mode, key);
		return cipher.doFinal(input);
	}

	@Test
	public void encryptsAndDecryptsWithEveryPadding() throws Exception {
		byte[] block = bytes(128, 0);
		// A zero first byte keeps the block's value below 2^1016, under any 1024-bit modulus, so
		// it survives raw RSA unchanged.
		block[0] = 0;
		String[] transformations = { "RSA", "RSA/ECB/OAEP", "RSA/ECB/NoPadding" };
		for (String transformation : transformations) {
			byte[] input = transformation.endsWith("NoPadding") ? block : TEXT;
			byte[] ciphertext = run(transformation, Cipher.ENCRYPT_MODE, pair.getPublic(), input);
			assertEquals(128, ciphertext.length);
			assertArrayEquals(transformation, input, run(transformation, Cipher.DECRYPT_MODE, pair.getPrivate(), ciphertext));
		}
		Cipher jdk = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
		jdk.init(Cipher.DECRYPT_MODE, pair.getPrivate());
		// SunJCE's PKCS1Padding decrypts this output, so bare "RSA" in this provider must mean
		// PKCS#1 padding.
		assertArrayEquals(TEXT, jdk.doFinal(run("RSA", Cipher.ENCRYPT_MODE, pair.getPublic(), TEXT)));
	}

	@Test
	public void aPrivateKeyEncryptionIsRecoveredWithThePublicKey() throws Exception {
		// The provider must also support this direction: encrypting with the private key and
		// recovering with the public key.
		byte[] signed = run("RSA", Cipher.ENCRYPT_MODE, pair.getPrivate(), TEXT);
		assertArrayEquals(TEXT, run("RSA", Cipher.DECRYPT_MODE, pair.getPublic(), signed));
	}

	@Test
	public void wrapsAndUnwrapsAKey() throws Exception {
		Key key = new SecretKeySpec(bytes(16, 3), "AES");
		Cipher cipher = Cipher.getInstance("RSA", "J9JCE");
		cipher.init(Cipher.WRAP_MODE, pair.getPublic());
		byte[] wrapped = cipher.wrap(key);
		cipher.init(Cipher.UNWRAP_MODE, pair.getPrivate());
		assertEquals(key, cipher.unwrap(wrapped, "AES", Cipher.SECRET_KEY));
	}

	@Test
	public void aMessageTooLongIsRefused() throws Exception {
		// For a 128-byte modulus, PKCS#1 padding leaves room for 117 bytes, so 118 is one too
		// many; OAEP with a 20-byte digest leaves 128 − 2·20 − 2 = 86, so 87 is too many; without
		// padding, 129 exceeds the block.
		int[] tooLong = { 118, 87, 129 };
		String[] transformations = { "RSA", "RSA/ECB/OAEP", "RSA/ECB/NoPadding" };
		for (int i = 0; i < tooLong.length; i++) {
			try {
				run(transformations[i], Cipher.ENCRYPT_MODE, pair.getPublic(), new byte[tooLong[i]]);
				fail(transformations[i]);
			} catch (IllegalBlockSizeException expected) {
			}
		}
		byte[] aboveTheModulus = new byte[128];
		// 128 bytes of 0xff make 2^1024 − 1, which is not below a 1024-bit modulus, so even a
		// block of the right length must be refused.
		Arrays.fill(aboveTheModulus, (byte) 0xff);
		try {
			run("RSA/ECB/NoPadding", Cipher.ENCRYPT_MODE, pair.getPublic(), aboveTheModulus);
			fail("a block above the modulus");
		} catch (BadPaddingException expected) {
		}
	}
}
