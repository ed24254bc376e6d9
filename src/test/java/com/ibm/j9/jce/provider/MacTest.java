/*
 * Checks the provider's HMAC-MD5 and HMAC-SHA1 against fixed expected digests and against SunJCE,
 * and checks that init refuses parameters.
 */
package com.ibm.j9.jce.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.Security;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

public class MacTest {

	@BeforeClass
	public static void install() {
		Security.insertProviderAt(new J9JCEProvider(), 1);
	}

	static byte[] filled(int length, int value) {
		byte[] result = new byte[length];
		Arrays.fill(result, (byte) value);
		return result;
	}

	static String hex(byte[] bytes) {
		// BigInteger(1, …) reads the bytes as unsigned, and the width of two digits per byte keeps
		// leading zero bytes: {0x00, 0x0f} gives "%04x" and so "000f", not "f".
		return String.format("%0" + (bytes.length * 2) + "x", new BigInteger(1, bytes));
	}

	@Test
	public void givesTheRfc2202ValuesAndTheJdksForShortAndLongKeys() throws Exception {
		String[] algorithms = { "HmacMD5", "HmacMD5", "HmacSHA1", "HmacSHA1" };
		// Each key is paired with data[i % 2]: the 16- and 20-byte keys with "Hi There", the
		// 80-byte keys with the long message, so keys both shorter and longer than the 64-byte
		// hash block are exercised.
		byte[][] keys = { filled(16, 0x0b), filled(80, 0xaa), filled(20, 0x0b), filled(80, 0xaa) };
		String[] data = { "Hi There", "Test Using Larger Than Block-Size Key - Hash Key First" };
		String[] expected = { "9294727a3638bb1c13f48ef8158bfc9d", "6b1ab7fe4bd7bf8f0b62e6ce61b9d0cd",
				"b617318655057264e28bc0b6fb378c8ef146be00", "aa4ae5e15272d00e95705637ce8a3b55ed402112" };
		for (int i = 0; i < keys.length; i++) {
			Mac mac = Mac.getInstance(algorithms[i], "J9JCE");
			SecretKeySpec key = new SecretKeySpec(keys[i], algorithms[i]);
			mac.init(key);
			byte[] input = data[i % 2].getBytes();
			// Splitting the input at byte 3 checks that data fed over several updates ends up in
			// one MAC.
			mac.update(input, 0, 3);
			mac.update(input, 3, input.length - 3);
			assertEquals(algorithms[i], expected[i], hex(mac.doFinal()));
			// The same Mac serves again after doFinal.
			assertEquals(algorithms[i], expected[i], hex(mac.doFinal(input)));
			Mac jdk = Mac.getInstance(algorithms[i], "SunJCE");
			jdk.init(key);
			// A third doFinal on the same Mac, after two resets, must still match SunJCE for the
			// same key.
			assertArrayEquals(jdk.doFinal(input), mac.doFinal(input));
		}
	}

	@Test
	public void refusesParameters() throws Exception {
		try {
			// HMAC takes no algorithm parameters, so an IV spec must raise
			// InvalidAlgorithmParameterException.
			Mac.getInstance("HmacSHA1", "J9JCE").init(new SecretKeySpec(filled(20, 1), "HmacSHA1"),
					new IvParameterSpec(new byte[8]));
			fail();
		} catch (InvalidAlgorithmParameterException expected) {
		}
	}
}
