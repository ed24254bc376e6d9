package com.ibm.j9.jce.provider;

import com.ibm.j9.bluez.crypto.CL3;
import com.ibm.j9.bluez.crypto.CL3Exception;
import com.ibm.j9.bluez.crypto.RSACipher;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

/**
 * RSA cipher backed by the CL3 library.
 *
 */
public class AsymmetricCipherRSA extends AsymmetricCipherSpi {
	private CL3 cl3KeyHandle = null;

	/* RSA operation modes */
	private static final int RSA_ENCRYPT = 0x01;
	private static final int RSA_DECRYPT = 0x02;
	private static final int RSA_SIGN = 0x03;
	private static final int RSA_VERIFY = 0x04;
	private static final int RSA_UNKNOWN_MODE = -1;


	protected int getPaddingID(String padding) {
		int paddingCode = PADDING_UNSUPPORTED;

		if (padding.equalsIgnoreCase("OAEP")) { //$NON-NLS-1$
			paddingCode = PADDING_OAEP;
		} else if (padding.equalsIgnoreCase("PKCS1")) { //$NON-NLS-1$
			paddingCode = PADDING_PKCS1;
		} else if (padding.equalsIgnoreCase("NoPadding")) { //$NON-NLS-1$
			paddingCode = PADDING_NOPADDING;
		}

		return paddingCode;
	}

	protected int process(byte input[], int inputLen, byte[] output, int outputStart) {
		/* ensure we have a valid key first */
		if (cl3KeyHandle == null) {
			return -1;
		}

		/* This is where the real work is done.  Assumes that all the input is ready to go */
		int length = 0;
		int format = 0;

		/* map the padding mode to the CL3 format flags */
		switch(paddingMode) {
		case PADDING_NOPADDING:
			format |= 0;
			break;
		case PADDING_PKCS1:
			format |= 0x20;
			break;
		case PADDING_OAEP:
			format |= 0x60;
			break;
		default:
			return -1;
		}

		int rsaMode = getRSAMode();

		try {
			switch(rsaMode) {
			case RSA_ENCRYPT:
				length = RSACipher.rsaEncrypt(cl3KeyHandle, format, null, input, 0, inputLen, output, outputStart);
				// Encrypt and sign must produce exactly one modulus-sized block. Any other length
				// is turned into -1.
				if (length != CL3.getSize(cl3KeyHandle)) {
					length = -1;
				}
				break;
			case RSA_DECRYPT:
				length = RSACipher.rsaDecrypt(cl3KeyHandle, format, null, input, 0, inputLen, output, outputStart);
				if (length < 0) {
					length = -1;
				}
				break;
			case RSA_SIGN:
				length = RSACipher.rsaSign(cl3KeyHandle, format, null, input, 0, inputLen, output, outputStart);
				if (length != CL3.getSize(cl3KeyHandle)) {
					length = -1;
				}
				break;
			case RSA_VERIFY:
				length = RSACipher.rsaDecryptSignature(cl3KeyHandle, format, null, input, 0, inputLen, output, outputStart);
				if (length < 0) {
					length = -1;
				}
				break;
			default:
				length = -1;
				break;
			}
		} catch (CL3Exception e) {
			length = -1;
		}

		return length;
	}

	/**
	 * The operation follows from the cipher mode and the key type together. Encrypting with a
	 * private key signs, and decrypting with a public key recovers a signature.
	 */
	private int getRSAMode() {
		if ((operationMode == Cipher.ENCRYPT_MODE) && (cipherKey instanceof PublicKey)) {
			return RSA_ENCRYPT;
		} else if ((operationMode == Cipher.ENCRYPT_MODE) && (cipherKey instanceof PrivateKey)) {
			return RSA_SIGN;
		} else if ((operationMode == Cipher.DECRYPT_MODE) && (cipherKey instanceof PublicKey)) {
			return RSA_VERIFY;
		} else if ((operationMode == Cipher.DECRYPT_MODE) && (cipherKey instanceof PrivateKey)) {
			return RSA_DECRYPT;
		} else {
			return RSA_UNKNOWN_MODE;
		}
	}

	/**
	 * Only RSAPublicKey and RSAPrivateKey get a handle. Any other key leaves the handle null and
	 * is rejected below.
	 */
	protected Key validateKey(Key k, int opMode) throws InvalidKeyException {
		try {
			if (k instanceof RSAPublicKey) {
				cl3KeyHandle = CL3.importKey(3, k.getEncoded(), 0, k.getEncoded().length);
			} else if (k instanceof RSAPrivateKey) {
				cl3KeyHandle = CL3.importKey(2, k.getEncoded(), 0, k.getEncoded().length);
			}
		} catch (CL3Exception e) {  /* key seems to be for this algorithm, but couldn't get a handle to it */
			throw new InvalidKeyException(Msg.getString("K0360")); //$NON-NLS-1$
		}

		if (cl3KeyHandle == null) {  /* key wasn't convertable into RSA type, or couldn't get handle */
			throw new InvalidKeyException(Msg.getString("K0360")); //$NON-NLS-1$
		}

		return k;
	}

	protected void algorithmSpecificReset() {
		cl3KeyHandle = null;
	}

	/**
	 * The output size is the modulus size in bytes, or 0 when no key is loaded.
	 */
	protected int getMaximumEncryptedSize() {

		if (cl3KeyHandle != null) {
			return CL3.getSize(cl3KeyHandle);
		}
		return 0;
	}


	protected int getMaximumMessageSize() {

		if (cl3KeyHandle == null) {
			return 0;
		}


		switch(paddingMode) {
		case PADDING_PKCS1:
			// For example, a 256-byte modulus allows 245 bytes under PKCS1 and 214 bytes under
			// OAEP (256 - 40 - 2).
			return CL3.getSize(cl3KeyHandle) - 11;  // 11 is defined in PKCS#1 v1.5
		case PADDING_OAEP:
			int hashLength = 20;  // SHA-1 digest size in bytes
			return CL3.getSize(cl3KeyHandle) - 2*hashLength - 2;
		default:
			return CL3.getSize(cl3KeyHandle);
		}

	}

	protected int getMinimumMessageSize() {
		/* ensure we have a valid key first */
		if (cl3KeyHandle == null) {
			return 0;
		}


		/* without padding the message must fill the whole key size */
		switch(paddingMode) {
		case PADDING_NOPADDING:
			return CL3.getSize(cl3KeyHandle);
		default:
			return 0;
		}
	}

}
