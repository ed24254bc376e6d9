package com.ibm.j9.jce.provider;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

/**
 * Buffers all input and performs one RSA operation at doFinal, so update never produces any
 * output.
 */
public abstract class AsymmetricCipherSpi  extends CipherSpiJ9 {

	// Fields
	protected byte[] initializationVector = null;
	protected byte[] workingIV = null;
	private byte[] unprocessedBuffer = new byte[0];

	protected abstract int process(byte[] input, int inputLen, byte[] output, int outputStart);
	protected abstract void algorithmSpecificReset();
	protected abstract int getMaximumEncryptedSize();
	protected abstract int getMaximumMessageSize();
	protected abstract int getMinimumMessageSize();


	protected int getDefaultPadding() {
		return PADDING_PKCS1;
	}


	/* only ECB is supported for asymmetric ciphers */
	protected int getModeID(String mode) {
		if (mode.equalsIgnoreCase("ECB")) { //$NON-NLS-1$
			return MODE_ECB;
		}
		return MODE_UNSUPPORTED;
	}

	protected int engineGetBlockSize() {
		return 0;
	}

	/**
	 * The result ignores inputLength: it is always one full key-sized block.
	 */
	protected int engineGetOutputSize(int inputLength) {
		validateState();
		return getMaximumEncryptedSize();
	}

	protected byte[] engineGetIV() {
		return null;
	}

	protected java.security.AlgorithmParameters engineGetParameters() {
		return null;
	}

	protected void engineInit(int opMode, java.security.Key key, java.security.SecureRandom random) throws java.security.InvalidKeyException {
		initForOperation(opMode, key, random);
	}


	protected void engineInit(int opMode, java.security.Key key, java.security.spec.AlgorithmParameterSpec params,
			java.security.SecureRandom random) throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException {
		engineInit(opMode, key, random);
	}


	protected void engineInit(int opMode, java.security.Key key, java.security.AlgorithmParameters params,
			java.security.SecureRandom random) throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException {
		engineInit(opMode, key, random);
	}

	/**
	 * The input is only buffered, and null is always returned because there is no output yet.
	 */
	protected byte[] engineUpdate(byte[] input, int start, int inputLen) {
		validateState();
		if (inputLen < 0) {
			throw new IllegalArgumentException();
		}

		try {
			engineUpdate(input, start, inputLen, null, 0);
		}
		catch (ShortBufferException ex) {
			/* our impl of engineUpdate(byte[], int, int, byte[], int) doesn't throw this.
			 * so this should never happen
			 */
			throw new InternalError();
		}

		return null;
	}


	protected int engineUpdate(byte[] input, int start, int inputLen, byte[] output, int outputStart) throws ShortBufferException {
		validateState();
		// A negative start, length or offset is rejected. The sum start+inputLen is not
		// range-checked here, so an overrun surfaces from arraycopy instead.
		if ((input == null) || (start < 0) || (inputLen < 0) || (outputStart < 0)) {
			throw new IllegalArgumentException();
		}

		// AsymmetricCipherSpi are buffered ciphers because we must have the complete plaintext to engage in an asymmetric
		// encrypt operation.  Therefore output will always be a zero-length byte-array.
		byte[] newUnprocessedBuffer = new byte[unprocessedBuffer.length + inputLen];
		System.arraycopy(unprocessedBuffer, 0, newUnprocessedBuffer, 0, unprocessedBuffer.length);
		System.arraycopy(input, start, newUnprocessedBuffer, unprocessedBuffer.length, inputLen);
		unprocessedBuffer = newUnprocessedBuffer;
		return 0;
	}

	protected byte[] engineDoFinal(byte[] input, int start, int inputLen) throws IllegalBlockSizeException, BadPaddingException {
		validateState();

		// The buffer is sized for one block. It is dropped when nothing is produced and trimmed
		// when the output is shorter, as after decryption removes padding.
		byte[] output = new byte[engineGetOutputSize(inputLen)];
		int bytesProcessed = 0;
		try{
			bytesProcessed = engineDoFinal(input, start, inputLen, output, 0);
			/* ensure that output gets trimmed down to the correct size */
			if (bytesProcessed == 0) {
				output = null;
			} else if (bytesProcessed < output.length){
				byte[] realOutput = new byte[bytesProcessed];
				System.arraycopy(output, 0, realOutput, 0, bytesProcessed);
				output = realOutput;
			}
		}catch (ShortBufferException ex) {
			// shouldn't happen since we calculate the sizes ourselves
			throw new InternalError();
		}

		return output;
	}


	protected int engineDoFinal(byte[] input, int start, int inputLen, byte[] output, int outputStart) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
		validateState();

		// Check for odd arguments received from the API
		if ((start < 0) || (inputLen < 0) ||
				(output == null) || (outputStart < 0)) {
			throw new IllegalArgumentException();
		}

		/* add the input to the unprocessedBuffer */
		if (input != null) {
			engineUpdate(input, start, inputLen, output, outputStart);
		}


		// Message size limits apply only to encryption. Ciphertext length on decryption is left to
		// the RSA call.
		if (operationMode == Cipher.ENCRYPT_MODE) {
			if (unprocessedBuffer.length > getMaximumMessageSize()) {
				throw new IllegalBlockSizeException(Msg.getString("K0389")); //$NON-NLS-1$
			} else if (unprocessedBuffer.length < getMinimumMessageSize()) {
				throw new IllegalBlockSizeException(Msg.getString("K037f")); //$NON-NLS-1$
			}
		}

		/* ensure that the output buffer is large enough */
		// Throw if there isn't enough space in the output buffer for the encrypted data.
		if (output.length - (outputStart) < engineGetOutputSize(inputLen)) {
			throw new ShortBufferException();
		}

		// Do the actual asymmetric operation on the (complete) plaintext
		int length = process(unprocessedBuffer, unprocessedBuffer.length, output, outputStart);

		// reset the unprocessedBuffer
		reset();

		// A -1 from process becomes BadPaddingException, on decryption and on encryption alike.
		if ((operationMode == Cipher.DECRYPT_MODE) && (length == -1)) {
			throw new BadPaddingException(Msg.getString("K035b")); //$NON-NLS-1$
		}

		if ((operationMode == Cipher.ENCRYPT_MODE) && (length == -1)) {
			throw new BadPaddingException(Msg.getString("K035c")); //$NON-NLS-1$
		}
		// Return the length of what we put into the output buffer
		return length;
	}

	protected void reset() {
		unprocessedBuffer = new byte[0];
		algorithmSpecificReset();
	}
}
