/*
 * Exercises this provider's AES, DES, DESede and Blowfish ciphers through the standard Cipher API.
 * Round trips are run in pieces through update and doFinal over ECB, CBC and CFB with three
 * paddings. CBC output is compared byte for byte with SunJCE for a given IV, a key is wrapped and
 * unwrapped, and bad lengths, keys, IVs and padding are checked for refusal. Key and IV bytes come
 * from a fixed formula, so every run ciphers the same data.
 */
package com.ibm.j9.jce.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.Security;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

public class BlockCipherTest {

	static final String[] ALGORITHMS = { "AES", "DES", "DESede", "Blowfish" };
	/**
	 * Byte lengths matching ALGORITHMS by index: 16 for AES, 8 for DES, 24 for three-key DESede
	 * and 16 for Blowfish.
	 */
	static final int[] KEY_LENGTHS = { 16, 8, 24, 16 };
	/**
	 * 37 bytes is a multiple of neither 8 nor 16, so the padded modes must add bytes and the
	 * NoPadding runs need a shorter copy.
	 */
	static final byte[] TEXT = "thirty-seven bytes of text to cipher!".getBytes();

	@BeforeClass
	public static void install() {
		// Position 1 puts this provider ahead of all others, and the tests still name J9JCE
		// wherever a provider is chosen.
		Security.insertProviderAt(new J9JCEProvider(), 1);
	}

	static byte[] bytes(int length, int seed) {
		byte[] result = new byte[length];
		for (int i = 0; i < length; i++) {
			// Each byte is seed + 37*i cut to 8 bits; for example, bytes(3, 99) gives 99, 136 and
			// 173 as unsigned values.
			result[i] = (byte) (seed + 37 * i);
		}
		return result;
	}

	/** Runs the text through the cipher in three pieces: two updates and a doFinal. */
	static byte[] inPieces(Cipher cipher, byte[] input) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// For 37 bytes the cuts are 0, 3, 21 and 37: a 3-byte update smaller than any block, an
		// 18-byte update that crosses a block boundary, and a 16-byte doFinal.
		int[] cuts = { 0, 3, 3 + input.length / 2, input.length };
		for (int i = 0; i < 3; i++) {
			byte[] piece = (i < 2) ? cipher.update(input, cuts[i], cuts[i + 1] - cuts[i])
					: cipher.doFinal(input, cuts[i], cuts[i + 1] - cuts[i]);
			// update returns null when it buffers the whole piece and produces no output, as the
			// first 3-byte piece can.
			if (piece != null) {
				out.write(piece);
			}
		}
		return out.toByteArray();
	}

	@Test
	public void encryptsAndDecryptsInPiecesInEveryModeAndPadding() throws Exception {
		for (int a = 0; a < ALGORITHMS.length; a++) {
			Key key = new SecretKeySpec(bytes(KEY_LENGTHS[a], a), ALGORITHMS[a]);
			for (String mode : new String[] { "ECB", "CBC", "CFB" }) {
				for (String padding : new String[] { "PKCS5Padding", "SSL3Padding", "NoPadding" }) {
					String transformation = ALGORITHMS[a] + "/" + mode + "/" + padding;
					// NoPadding needs whole blocks, so the text is cut to 32 bytes, a multiple of
					// both 8 and 16.
					byte[] input = padding.equals("NoPadding") ? Arrays.copyOf(TEXT, 32) : TEXT;
					Cipher cipher = Cipher.getInstance(transformation, "J9JCE");
					cipher.init(Cipher.ENCRYPT_MODE, key);
					byte[] ciphertext = inPieces(cipher, input);
					// The parameters are read after encryption so that a generated IV reaches the
					// decrypting init.
					AlgorithmParameters parameters = cipher.getParameters();
					if (mode.equals("ECB")) {
						assertNull(cipher.getIV());
					} else {
						// Modes that use an IV must report the same one through getIV and through
						// the parameters.
						assertArrayEquals(transformation, cipher.getIV(),
								parameters.getParameterSpec(IvParameterSpec.class).getIV());
					}
					cipher.init(Cipher.DECRYPT_MODE, key, parameters);
					assertArrayEquals(transformation, input, inPieces(cipher, ciphertext));
				}
			}
		}
	}

	@Test
	public void cbcWithAGivenIvMatchesTheJdk() throws Exception {
		for (int a = 0; a < ALGORITHMS.length; a++) {
			Key key = new SecretKeySpec(bytes(KEY_LENGTHS[a], a), ALGORITHMS[a]);
			// The IV is one block long: 16 bytes for AES and 8 for DES, DESede and Blowfish.
			IvParameterSpec iv = new IvParameterSpec(bytes(a == 0 ? 16 : 8, 99));
			String transformation = ALGORITHMS[a] + "/CBC/PKCS5Padding";
			Cipher ours = Cipher.getInstance(transformation, "J9JCE");
			Cipher jdk = Cipher.getInstance(transformation, "SunJCE");
			ours.init(Cipher.ENCRYPT_MODE, key, iv);
			jdk.init(Cipher.ENCRYPT_MODE, key, iv);
			// SunJCE, given the same key and IV, supplies the expected ciphertext, so splitting
			// the input into pieces must not change the result.
			assertArrayEquals(transformation, jdk.doFinal(TEXT), inPieces(ours, TEXT));
			// doFinal starts the next message from the given IV again.
			assertArrayEquals(transformation, jdk.doFinal(TEXT), ours.doFinal(TEXT));
		}
		// So it does without padding, where the last block leaves nothing buffered.
		Key key = new SecretKeySpec(bytes(16, 0), "AES");
		IvParameterSpec iv = new IvParameterSpec(bytes(16, 99));
		byte[] input = Arrays.copyOf(TEXT, 32);
		Cipher jdk = Cipher.getInstance("AES/CBC/NoPadding", "SunJCE");
		jdk.init(Cipher.ENCRYPT_MODE, key, iv);
		byte[] ciphertext = jdk.doFinal(input);
		Cipher ours = Cipher.getInstance("AES/CBC/NoPadding", "J9JCE");
		ours.init(Cipher.ENCRYPT_MODE, key, iv);
		// This first result is discarded; only the second doFinal is compared with SunJCE's single
		// encryption.
		ours.doFinal(input);
		assertArrayEquals(ciphertext, ours.doFinal(input));
		ours.init(Cipher.DECRYPT_MODE, key, iv);
		// Decryption is checked the same way: a second doFinal on the same ciphertext must still
		// give the plaintext.
		ours.doFinal(ciphertext);
		assertArrayEquals(input, ours.doFinal(ciphertext));
	}

	@Test
	public void wrapsAndUnwrapsAKey() throws Exception {
		Key key = new SecretKeySpec(bytes(16, 1), "AES");
		Key wrapped = new SecretKeySpec(bytes(24, 2), "DESede");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "J9JCE");
		cipher.init(Cipher.WRAP_MODE, key);
		byte[] wrapping = cipher.wrap(wrapped);
		// Unwrapping needs the IV that was generated at wrap time, which getParameters supplies.
		cipher.init(Cipher.UNWRAP_MODE, key, cipher.getParameters());
		Key unwrapped = cipher.unwrap(wrapping, "DESede", Cipher.SECRET_KEY);
		// Only the raw key bytes are compared, since the unwrapped key comes from this provider
		// and not from a SecretKeySpec.
		assertArrayEquals(wrapped.getEncoded(), unwrapped.getEncoded());
	}

	@Test
	public void refusesWhatItCannotCipher() throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding", "J9JCE");
		Key key = new SecretKeySpec(bytes(16, 1), "AES");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		try {
			// 37 bytes is not a multiple of AES's 16-byte block, so doFinal without padding must
			// refuse it.
			cipher.doFinal(TEXT);
			fail("a partial block without padding");
		} catch (IllegalBlockSizeException expected) {
		}
		try {
			// 10 bytes is not an AES key length, which is 16, 24 or 32 bytes.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(bytes(10, 1), "AES"));
			fail("a key of the wrong length");
		} catch (InvalidKeyException expected) {
		}
		try {
			// CBC decryption needs the IV, so an init without parameters must fail rather than
			// make one up.
			cipher.init(Cipher.DECRYPT_MODE, key);
			fail("decrypting CBC without an IV");
		} catch (InvalidKeyException expected) {
		}
		try {
			// 8 bytes is half of AES's 16-byte block.
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(new byte[8]));
			fail("an IV shorter than the block");
		} catch (InvalidAlgorithmParameterException expected) {
		}
		cipher = Cipher.getInstance("AES/ECB/NoPadding", "J9JCE");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// Sixteen zero bytes encrypt to exactly one block, and decrypting that block below gives
		// the zeros back.
		byte[] endsInZero = cipher.doFinal(new byte[16]);
		cipher = Cipher.getInstance("AES/ECB/PKCS5Padding", "J9JCE");
		cipher.init(Cipher.DECRYPT_MODE, key);
		try {
			// The decrypted last byte is 0, which is not a PKCS5 pad count from 1 to 16, so
			// BadPaddingException is expected.
			cipher.doFinal(endsInZero);
			fail("a last block that is not PKCS5 padding");
		} catch (BadPaddingException expected) {
		}
	}
}
