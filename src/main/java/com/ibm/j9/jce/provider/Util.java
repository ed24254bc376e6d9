package com.ibm.j9.jce.provider;

import java.io.IOException;
import java.util.Arrays;

/**
 * Padding and key helpers shared by the classes of this provider.
 */
public final class Util {

	/**
	 * Algorithms of this provider that take a plain SecretKeySpec.
	 */
	private static final String[] SKS_ALGORITHMS = { "AES", "DES", "DESede", "Blowfish", "HmacMD5", "HmacSHA1" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	private Util() {
	}

	/**
	 * Pads the data to whole blocks the SSL3 way: pad bytes, then a last byte holding their count.
	 * Every pad byte holds that count too.
	 */
	public static byte[] padSSL(byte[] data, int off, int len, int blockSize) {
		// padLen is always 1..blockSize. For 37 bytes in 16-byte blocks, 37 % 16 = 5, so padLen is
		// 11 and the result is 48 bytes. For 32 bytes, padLen is 16.
		int padLen = blockSize - len % blockSize;
		byte[] result = new byte[len + padLen];
		System.arraycopy(data, off, result, 0, len);
		// The count excludes the last byte itself. With padLen 11, all 11 bytes hold 10.
		Arrays.fill(result, len, result.length, (byte) (padLen - 1));
		return result;
	}

	/**
	 * Pads the data to whole blocks with n bytes of value n; aligned data gets a whole block.
	 */
	public static byte[] padPKCS5(byte[] data, int off, int len, int blockSize) {
		int padLen = blockSize - len % blockSize;
		byte[] result = new byte[len + padLen];
		System.arraycopy(data, off, result, 0, len);
		Arrays.fill(result, len, result.length, (byte) padLen);
		return result;
	}

	/**
	 * Strips SSL3 padding from the last block.
	 * @throws IOException if the count in the last byte does not fit the block.
	 */
	public static byte[] unpadSSL(byte[] block, int blockSize) throws IOException {
		// The +1 counts the last byte itself, so a last byte of 10 removes 11 bytes. Only the last
		// byte is read.
		int padLen = (block[blockSize - 1] & 0xff) + 1;
		// A last byte of blockSize or more cannot describe padding within this block.
		if (padLen > blockSize) {
			throw new IOException();
		}
		byte[] result = new byte[blockSize - padLen];
		System.arraycopy(block, 0, result, 0, result.length);
		return result;
	}

	/**
	 * Strips PKCS5 padding from the last block.
	 * @throws IOException if the pad bytes are not n bytes of value n.
	 */
	public static byte[] unpadPKCS5(byte[] block, int blockSize) throws IOException {
		// Both unpad methods read only the first blockSize bytes of the block.
		int padLen = block[blockSize - 1] & 0xff;
		// Zero is refused because PKCS5 padding always adds at least one byte.
		if (padLen < 1 || padLen > blockSize) {
			throw new IOException();
		}
		for (int i = blockSize - padLen; i < blockSize; i++) {
			if (block[i] != (byte) padLen) {
				throw new IOException();
			}
		}
		byte[] result = new byte[blockSize - padLen];
		System.arraycopy(block, 0, result, 0, result.length);
		return result;
	}

	/**
	 * Returns a copy of the key with the low bit of each byte set so the byte has odd parity.
	 */
	public static byte[] getParityAdjusted(byte[] key, int off, int len) {
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			// The low bit is cleared, then set when the upper seven bits hold an even number of
			// ones. So 0x06 becomes 0x07, and 0x03 becomes 0x02.
			int b = key[off + i] & 0xfe;
			result[i] = (byte) (b | (~Integer.bitCount(b) & 1));
		}
		return result;
	}

	/**
	 * Returns true if the algorithm takes a plain SecretKeySpec; the name is not case sensitive.
	 */
	public static boolean isSKSSupportedAlgorithm(String name) {
		for (int i = 0; i < SKS_ALGORITHMS.length; i++) {
			// Not case sensitive. A null name matches nothing and returns false.
			if (SKS_ALGORITHMS[i].equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}
}
