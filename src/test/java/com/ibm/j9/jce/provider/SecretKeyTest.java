/*
 * Checks the provider's key generators and secret key factories for AES, DES, triple DES and
 * Blowfish. It covers size limits, encoded lengths and DES parity. Every key produced or
 * translated must also work in an ECB cipher through assertCiphers, which KeyStoreTest uses as
 * well.
 */
package com.ibm.j9.jce.provider;

import static com.ibm.j9.jce.provider.BlockCipherTest.ALGORITHMS;
import static com.ibm.j9.jce.provider.BlockCipherTest.KEY_LENGTHS;
import static com.ibm.j9.jce.provider.BlockCipherTest.TEXT;
import static com.ibm.j9.jce.provider.BlockCipherTest.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.InvalidParameterException;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

public class SecretKeyTest {

	@BeforeClass
	public static void install() {
		Security.insertProviderAt(new J9JCEProvider(), 1);
	}

	/** Encrypts and decrypts the text with the key through its own algorithm's cipher. */
	static void assertCiphers(SecretKey key) throws Exception {
		Cipher cipher = Cipher.getInstance(key.getAlgorithm() + "/ECB/PKCS5Padding", "J9JCE");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] ciphertext = cipher.doFinal(TEXT);
		// Reading the ciphertext as a string and looking for "thirty" is a rough check that the
		// cipher changed the text.
		assertFalse(new String(ciphertext).contains("thirty"));
		// Re-initializing for decryption resets the same cipher, so one instance serves both
		// directions.
		cipher.init(Cipher.DECRYPT_MODE, key);
		assertArrayEquals(TEXT, cipher.doFinal(ciphertext));
	}

	@Test
	public void keyGeneratorsMakeKeysOfTheRightLength() throws Exception {
		String[] algorithms = { "AES", "AES", "AES", "DES", "DESede", "DESede", "Blowfish", "Blowfish" };
		int[] sizes = { 128, 192, 256, 56, 112, 168, 32, 448 };
		// Sizes are in bits and lengths in bytes: DES takes 8 bytes for 56 bits because each byte
		// carries a parity bit, and triple DES keys of both 112 and 168 bits are stored as 24
		// bytes.
		int[] lengths = { 16, 24, 32, 8, 24, 24, 4, 56 };
		for (int i = 0; i < sizes.length; i++) {
			KeyGenerator generator = KeyGenerator.getInstance(algorithms[i], "J9JCE");
			generator.init(sizes[i]);
			SecretKey key = generator.generateKey();
			assertEquals(algorithms[i] + sizes[i], lengths[i], key.getEncoded().length);
			if (algorithms[i].startsWith("DES")) {
				for (byte b : key.getEncoded()) {
					// Odd parity means each byte has an odd number of set bits: 0x01 passes and
					// 0x03 does not.
					assertEquals("odd parity", 1, Integer.bitCount(b & 0xff) % 2);
				}
			}
			assertCiphers(key);
		}
	}

	@Test
	public void keyGeneratorsRefuseUnsupportedSizes() throws Exception {
		String[] algorithms = { "AES", "DES", "DESede", "Blowfish", "Blowfish", "Blowfish" };
		// AES and DES are both refused at 64; DESede 128 is neither 112 nor 168; for Blowfish, 24
		// is below 32, 36 is not a whole number of bytes and 456 is above 448.
		int[] sizes = { 64, 64, 128, 24, 36, 456 };
		for (int i = 0; i < sizes.length; i++) {
			try {
				KeyGenerator.getInstance(algorithms[i], "J9JCE").init(sizes[i]);
				fail(algorithms[i] + sizes[i]);
			} catch (InvalidParameterException expected) {
			}
		}
	}

	@Test
	public void factoriesMakeTheProvidersOwnKeys() throws Exception {
		for (int a = 0; a < ALGORITHMS.length; a++) {
			SecretKeySpec spec = new SecretKeySpec(bytes(KEY_LENGTHS[a], a), ALGORITHMS[a]);
			SecretKeyFactory factory = SecretKeyFactory.getInstance(ALGORITHMS[a], "J9JCE");
			SecretKey key = factory.generateSecret(spec);
			// The factory must return its own key class rather than the SecretKeySpec passed in.
			assertTrue(key.getClass().getName(), key.getClass().getName().startsWith("com.ibm.j9.jce.provider."));
			assertEquals(ALGORITHMS[a], key.getAlgorithm());
			assertEquals("RAW", key.getFormat());
			assertEquals(spec, factory.getKeySpec(key, SecretKeySpec.class));
			// translateKey on a foreign key must give that same provider class.
			assertEquals(key.getClass(), factory.translateKey(spec).getClass());
			assertCiphers(key);
		}
	}

	@Test
	public void factoriesRefuseKeysOfTheWrongLength() throws Exception {
		// There is one wrong length per ALGORITHMS entry, matched by index, so this array needs at
		// least as many entries as ALGORITHMS, in the same order.
		int[] lengths = { 20, 7, 8, 57 };
		for (int a = 0; a < ALGORITHMS.length; a++) {
			try {
				SecretKeyFactory.getInstance(ALGORITHMS[a], "J9JCE")
						.generateSecret(new SecretKeySpec(new byte[lengths[a]], ALGORITHMS[a]));
				fail(ALGORITHMS[a] + lengths[a]);
			} catch (InvalidKeySpecException expected) {
			}
		}
	}
}
