package com.ibm.j9.jce.provider.pkcs;

import com.ibm.j9.jce.provider.Msg;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class implements the PBKDF1 and PBKDF2 functions described in PKCS #5
 * 
 */
public final class PKCS5 {

	public static final int SALT_LENGTH = 8;

	public static final int DEFAULT_ITERATION_COUNT = 1024;

	/**
	 * @param mdAlgorithm - the algorithm to use ("MD5", "SHA1", etc)
	 * @param password - the password
	 * @param salt - the salt (SALT_LENGTH = 8)
	 * @param iterCount - the iteration count
	 * @param derivedKeyLen - the desired length of the derived key
	 * @return the key, or null if the digest is unavailable or derivation fails
	 * @throws IllegalArgumentException if the derived key length is too long
	 *         or the salt length is not SALT_LENGTH
	 */
	public static byte[] PKCS5_PBKDF1(String mdAlgorithm, char[] password, byte[] salt, int iterCount, int derivedKeyLen) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance(mdAlgorithm);
		} catch (NoSuchAlgorithmException e1) {
			return null;
		}

		// The derived key is cut from a single digest, so it can be no longer than the digest. A
		// negative length passes this check and gives null when the array is allocated below.
		if (derivedKeyLen > md.getDigestLength()) {
			throw new IllegalArgumentException(Msg.getString("JCP026")); //$NON-NLS-1$
		}
		if (salt.length != SALT_LENGTH) {
			throw new IllegalArgumentException(Msg.getString("JCP027")); //$NON-NLS-1$
		}

		try {
			byte[] pwdBytes;
			String pwdStr = new String(password);
			try {
				// Each char up to U+00FF becomes one byte and any other char becomes '?'. The
				// fallback uses the platform default charset.
				pwdBytes = pwdStr.getBytes("ISO8859_1"); //$NON-NLS-1$
			} catch (java.io.UnsupportedEncodingException e) {
				pwdBytes = pwdStr.getBytes();
			}

			md.update(pwdBytes);
			md.update(salt);
			byte[] T_1 = md.digest();
			// reset this for the repeated hashing
			md.reset();	
			byte[] T_i = T_1;
			// An iteration count of 1 or less skips the loop, so the key comes from T_1 alone.
			for (int i = 2; i <= iterCount; i++) {
				T_i = md.digest(T_i);
			}

			byte[] T = new byte[derivedKeyLen];
			System.arraycopy(T_i, 0, T, 0, derivedKeyLen);
			return T;
		} catch (Exception  e) {
			return null;
		}

	}

	/**
	 * @param macAlgorithm - the algorithm to use ("HmacMD5", "HmacSHA1", etc)
	 * @param password - the password
	 * @param salt - the salt
	 * @param iterCount - the iteration count
	 * @param derivedKeyLen - the desired length of the derived key
	 * @return the key, or null if derivation fails
	 */
	public static byte[] PKCS5_PBKDF2(String macAlgorithm, char[] password, byte[] salt, int iterCount, int derivedKeyLen) {

		try {
			Mac mac;
			mac = Mac.getInstance(macAlgorithm);

			byte[] pwdBytes;
			String pwdStr = new String(password);
			try {
				pwdBytes = pwdStr.getBytes("ISO8859_1"); //$NON-NLS-1$
			} catch (java.io.UnsupportedEncodingException e) {
				pwdBytes = pwdStr.getBytes();
			}
			SecretKeySpec sks = new SecretKeySpec(pwdBytes, mac.getAlgorithm());
			mac.init(sks);

			int hLen = mac.getMacLength();
			// The block count rounds up. For 24 bytes with HmacSHA1, which has a 20-byte MAC, l is
			// 2, giving 40 bytes of which the first 24 are kept.
			int l = derivedKeyLen / hLen;
			int r = derivedKeyLen % hLen;
			if (r != 0) {
				l++;
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			for (int i = 1; i <= l; i++) {
				baos.write(F(mac, password, salt, iterCount, i));
			}

			byte[] T = baos.toByteArray();
			byte[] DK = new byte[derivedKeyLen];
			System.arraycopy(T, 0, DK, 0, derivedKeyLen);
			return DK;
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] F(Mac mac, char[] password, byte[] salt, int iterationCount, int i) {

		// Indexed from 1 to match U_1 to U_c. A count below 1 throws here or at U[1], and the
		// caller then returns null.
		byte[][] U = new byte[iterationCount + 1][];
		byte[] iInt = bytesForInt(i);
		// this will contain (salt || i)
		byte[] U1Material = new byte[salt.length + 4];
		// U_1 = PRF(password, salt||i)
		System.arraycopy(salt, 0, U1Material, 0, salt.length);
		System.arraycopy(iInt, 0, U1Material, salt.length, 4);
		// doFinal resets the Mac to its keyed state, so each call is a fresh PRF over the
		// password.
		U[1] = mac.doFinal(U1Material);

		// U_i+1 = PRF(password, U_i)
		for (int j = 2; j <= iterationCount; j++) {
			U[j] = mac.doFinal(U[j - 1]);
		}

		// accumulate U[1] -> U[c]
		byte[] accumulatedResult = U[1];
		for (int j = 2; j <= iterationCount; j++) {
			accumulatedResult = xor(accumulatedResult, U[j]);
		}
		return accumulatedResult;
	}

	private static byte[] bytesForInt(int i) {
		// Big-endian: 258 becomes {0, 0, 1, 2}.
		byte[] result = new byte[4];
		for (int j = 0; j < 4; j++) {
			result[j] = (byte) (i >>> 8 * (3-j) & 0x00FF);
		}
		return result;
	}

	private static byte[] xor(byte[] arr1, byte[] arr2) {
		// The length follows arr1, so arr2 must be at least as long; this holds here since every U
		// has the MAC length.
		byte[] result = new byte[arr1.length];
		for (int i = 0; i < arr1.length; i++) {
			result[i] = (byte) (arr1[i] ^ arr2[i]);
		}
		return result;
	}
}
