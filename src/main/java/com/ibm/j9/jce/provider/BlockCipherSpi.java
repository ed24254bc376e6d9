package com.ibm.j9.jce.provider;

import com.ibm.oti.util.ASN1Decoder;
import com.ibm.oti.util.ASN1Encoder;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This abstract class is designed to manage multiple modes of operation and a variety of padding
 * options. The details of the modes and padding are hidden because they are not specific to the encryption 
 * primitive. This class should be extended and the abstract methods implemented for each cipher you want
 * to implement. The cipher primitive you are implementing must be able to process multiple blocks at
 * one time, implementing ECB mode. The cipher primitive will always encrypt a block of 
 * data as a unit. These array operands are represented as type <code>byte[]</code>.
 * It is not assumed that a single block will be operated upon. The abstract class does 
 * not retain or manage a key, this is 
 * left up to the implementer. The implementation class must cast the <code>java.security.Key</code> 
 * to the appropriate key class which will have a native specific key structure.
 */
public abstract class BlockCipherSpi extends CipherSpiJ9 {
	/**
	* Constant for calculation.
	*/
	private static final int SUPPORTED_MODE_NAME_LEN = 3;
	/**
	* Constant for calculation.
	*/
	private static final int BYTE_SIZE_BITS = 8;
	/**
	 * The size of the block in bytes currently in use. The block size varies between algorithms for
	 * concrete subclasses. Block ciphers ex: <code>DES</code>, can either have a fixed block size
	 * or support several different ones.
	 */
	protected int blockSizeBytes = getDefaultBlockSizeInBytes();
	/**
	 * The initialization vector originally supplied. This is returned on a successive call to get
	 * parameters (<code>engineGetParameters()</code>).
	 */
	protected byte[] initializationVector = null;
	/**
	 * The working initialization vector. During operations, such as CBC
	 * this value will change each time.
	 */
	protected byte[] workingIV = null;
	/**
	 * This byte array holds the data supplied to the update method, but present
	 * only in a partial block of enough data to create a full block.
	 */ 
	private byte[] unprocessedBuffer = new byte[0];

    /**
     * Sets the mode of this cipher.
     *
     * @param mode
     * the mode name in string format.
     * Table:
     * <pre>
     * "ECB" - Electronic CodeBook
     * "CBC" - Cipher Block Chaining
     * "CFB" - Cipher Feed Back
     *
     * ex:  "ECB"
     * </pre>
     * @throws NoSuchAlgorithmException if the mode or its block size is not supported.
     */
	protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
		// Mode names longer than three characters carry a bit size right after the name, e.g.
		// "CFB64" parses "64" and gives 64 / 8 = 8 bytes.
		super.engineSetMode(mode);
		try {
            if (mode.length() > SUPPORTED_MODE_NAME_LEN) {
                String blockSizeStr = mode.substring(SUPPORTED_MODE_NAME_LEN);
                int blockSize = Integer.parseInt(blockSizeStr); 

				// A size that is not a multiple of 8 is truncated by the division, e.g. "CFB65" is
				// checked as 8 bytes.
				if (isValidBlockSize(blockSize/BYTE_SIZE_BITS)) {
					this.blockSizeBytes = blockSize/BYTE_SIZE_BITS; 
				} else {
					throw new NoSuchAlgorithmException(Msg.getString("JCP008", mode)); //$NON-NLS-1$
				}
			} else {
				// A plain three-letter mode resets any block size set by an earlier call.
				this.blockSizeBytes = getDefaultBlockSizeInBytes();
			}
			
		} catch (NumberFormatException e) {
			throw new NoSuchAlgorithmException(Msg.getString("JCP008", mode)); //$NON-NLS-1$
		}		
	}

    /**
     * Returns the block size by default this will be 8 bytes for a block cipher
     *
     * @return  the block size for this cipher, in bytes.
     */
	protected int engineGetBlockSize() {
		return blockSizeBytes;
	}

    /**
     * Returns the output size (in bytes) that would be needed for the next call to <code>doOperation(2)</code>.
     *
     * @param   inputLen        the input size (in bytes) that would be passed to the next call to doOperation(2) for this cipher
     * @return  output size (in bytes) that would be needed for the next call to <code>doOperation(2)</code> for this cipher.  An approximate answer is good enough.
     */
	protected int engineGetOutputSize(int inputLen) {
		int totalDataLen;
		int outputSize = -1;
		// Output sizes are counted in whole blocks, including bytes buffered by earlier update
		// calls.
		validateState();
		totalDataLen = unprocessedBuffer.length + inputLen;
		
		int availableBlockLen;		
		int remainingLenToProcess;

		// Ceiling division, which needs totalDataLen >= 1; e.g. 17 bytes with 8 byte blocks gives
		// 1 + 16 / 8 = 3 blocks.
		availableBlockLen = 1 + (totalDataLen - 1) / blockSizeBytes;
		remainingLenToProcess = (totalDataLen % blockSizeBytes);

		switch (operationMode) {
            case Cipher.ENCRYPT_MODE:
			case Cipher.WRAP_MODE:
				if (paddingMode != PADDING_NOPADDING && remainingLenToProcess == 0)
					outputSize = (availableBlockLen + 1) * blockSizeBytes;
				else
                    outputSize = availableBlockLen * blockSizeBytes;
                break;
			case Cipher.UNWRAP_MODE:
			case Cipher.DECRYPT_MODE:
				// the way we do update with decryption
				// this makes the same as in final for safety.
				outputSize = availableBlockLen * blockSizeBytes;
				break;
            default: // this instance should never occur.
                throw new InternalError();
		}
		return outputSize;
	}
		
    
    /**
     * Returns the initial vector for the current operation mode in use
     *
     * @return the initial vector for the current mode or null if not used
     */
	protected byte[] engineGetIV() {
		if (initializationVector == null) {
			return null;
		}
		byte[] result = new byte[blockSizeBytes];
		// Returns a copy so callers cannot alter the stored IV.
		System.arraycopy(initializationVector, 0, result, 0, blockSizeBytes);
		return result;
	}

	
	
    /**
     * Returns the parameters used with this cipher.
     *
     * @return the cipher parameters, or null if there are none.
     */
	protected AlgorithmParameters engineGetParameters() {
		return getParameters();
	}

    /**
     * initializes this cipher with a key.
     *
     * @param   opmode      The value should be Cipher.ENCRYPT_MODE or 
      *          Cipher.DECRYPT_MODE.
     * @param   jKey    The secret key to use with this cipher.
     * @param   source  the source of randomness.
     * @exception       InvalidKeyException if key is invalid.
     */
	protected void engineInit(int opmode, Key jKey, SecureRandom source)
            throws InvalidKeyException {

		// special case that we need to give a more specific exception.
		if (opmode == Cipher.DECRYPT_MODE) {
			// Every mode except ECB needs an IV to decrypt, and this overload
			// has no way to receive one.
			if (feedbackMode != MODE_ECB) {
				throw new InvalidKeyException(
					"Decrypting in non ECB mode requires an IV for initialization"); //$NON-NLS-1$
			}
		}
		initForOperation(opmode, jKey, source);
	}

    /**
     * initializes this cipher.
     *
     * @param   opmode      The value should be Cipher.ENCRYPT_MODE or 
      *          Cipher.DECRYPT_MODE.
     * @param   jKey    The secret key to use with this cipher.
     * @param   aps     the algorithm parameters
     * @param   source  the source of randomness.
     * @exception       InvalidKeyException if key is invalid.
     * @exception       InvalidAlgorithmParameterException if the algorithm
     *                  parameters are not appropriate for this algorithm.
     */
	protected void engineInit(int opmode, Key jKey, AlgorithmParameterSpec aps,
            SecureRandom source) throws InvalidKeyException, InvalidAlgorithmParameterException {


		byte[] ivBuffer;

		// special case that we need to give a more specific exception.
		if (opmode == Cipher.DECRYPT_MODE) {
			if (aps == null && feedbackMode != MODE_ECB) {
				throw new InvalidAlgorithmParameterException(
					"Decrypting in non ECB mode requires an IV for initialization"); //$NON-NLS-1$
			}
		}

		if (aps != null) {
			if (aps instanceof IvParameterSpec) {
				ivBuffer = ((IvParameterSpec)aps).getIV();
				if (ivBuffer != null) {
					// The IV must match the current block size exactly, so engineSetMode must run
					// before init for non-default sizes.
					if (ivBuffer.length != blockSizeBytes) {
						throw new InvalidAlgorithmParameterException();
					}
				}
				// A spec holding a null IV clears any stored IV.
				setInitializationVector(ivBuffer);
			} else {
				throw new InvalidAlgorithmParameterException();
			}
		}
		initForOperation(opmode, jKey, source);	 	
	}

    /**
     * initializes all appropriate data for this cipher.
     *
     * @param   opmode      The value should be Cipher.ENCRYPT_MODE or 
      *          Cipher.DECRYPT_MODE.
     * @param   jKey    The secret key to use with this cipher.
     * @param   ap     the algorithm parameters
     * @param   source  the source of randomness.
     * @exception       InvalidKeyException if key is invalid.
     * @exception       InvalidAlgorithmParameterException if the algorithm
     *                  parameters are not appropriate for this algorithm.
     */
	protected void engineInit(int opmode, Key jKey, AlgorithmParameters ap, SecureRandom source)
            throws InvalidKeyException, InvalidAlgorithmParameterException {

		byte[] ivBuffer = null;

		// special case that we need to give a more specific exception.
		if (opmode == Cipher.DECRYPT_MODE) {
			if (ap == null && feedbackMode != MODE_ECB) {
				throw new InvalidAlgorithmParameterException(
					"Decrypting in non ECB mode requires an IV for initialization"); //$NON-NLS-1$
			}
		}

		if (ap != null) {
			try {
				// The parameters are expected to encode the IV as an ASN.1 value that decodes to a
				// byte array.
				ivBuffer = (byte[])ASN1Decoder.getDecoded(ap.getEncoded());
			} catch (java.io.IOException exception) {
				throw new InvalidAlgorithmParameterException(
					Msg.getString("JCP000") //$NON-NLS-1$
				);
			}
			if (ivBuffer == null || ivBuffer.length != blockSizeBytes)
				throw new InvalidAlgorithmParameterException(
					Msg.getString("JCP011")
				);
			setInitializationVector(ivBuffer);
		}
		initForOperation(opmode, jKey, source);
	}

	
    /**
     * Performs an operation upon a set of bytes.
     *
     * @param   input       The buffer to be converted.  The input array may be larger than
     *                      the block size and it must be multiple of the block size if padding is turned off. 
     * @return The result of the conversion as a byte array.
     */
	protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLength) {
		byte[] output = null;
		int bytesWritten = -1;

		validateState();

		if (inputLength < 0) {
			throw new IllegalArgumentException();
		}

		// Sized for the worst case; the result is trimmed below to the bytes actually written.
		output = new byte[engineGetOutputSize(inputLength)];

		try {
			bytesWritten = engineUpdate(input, inputOffset, inputLength, output, 0);
		} catch (javax.crypto.ShortBufferException e) {
			// programatic error
			throw new InternalError();
		}
		// Returns null rather than an empty array when the whole input was only buffered.
		if (bytesWritten == 0) {
			return null;
		} else if (bytesWritten < output.length) {
			byte[] temp = new byte[bytesWritten];
			System.arraycopy(output, 0, temp, 0, bytesWritten);
			return temp;
		} else {
			return output;
		}
	}

    /**
     * Performs an operation upon a set of bytes.
     *
     * @param   input       The buffer to be converted.  The input array may be larger than
     *                      the block size and it must be multiple of the block size if padding is turned off. 
     * @param   output      The buffer where the result of the conversion is put.  
     *                      The output buffer must be big enough to hold the result of the specified
     *                      conversion.  The maximum size needed is 
     * <code>inputLength+(engineGetBlockSize()-1)+engineGetBlockSize()</code>.  An approximate answer is good enough.
     * @param   outputOffset      the offset within the output buffer to start writing the result to
     * @exception       IllegalStateException if this cipher is in a wrong state.
     * @exception       ShortBufferException if the output buffer is too small
     */
	protected int engineUpdate ( byte[] input,
            int inputOffset,
            int inputLength,
            byte[] output,
            int outputOffset) throws javax.crypto.ShortBufferException {

		validateState();
		
		// allow zero length input
		if (input == null) {
			// A null input is allowed only when offset or length is zero.
			if ((inputOffset != 0) && (inputLength != 0)) {
				throw new IllegalArgumentException();
			}
		}

        if ((inputOffset < 0) || (inputLength < 0) || (output == null)
                || (outputOffset < 0)) {
            throw new IllegalArgumentException();
        }

		int totalDataLen;
		
		int availableBlockLen;	
		int finalRemainingLength;
		int remainingLenToProcess;

		totalDataLen = unprocessedBuffer.length + inputLength;
		
		// Only complete blocks are processed here; e.g. 3 buffered bytes + 14 new with 8 byte
		// blocks gives 2 blocks and 1 byte left over.
		availableBlockLen = (totalDataLen) / blockSizeBytes;		
		remainingLenToProcess = finalRemainingLength = (totalDataLen % blockSizeBytes);
		
        if (operationMode == Cipher.DECRYPT_MODE) {
            // When decrypting with padding, an aligned final block is held back because doFinal
            // must unpad it; e.g. 16 bytes gives 1 block now and 8 bytes kept.
            if(paddingMode != PADDING_NOPADDING) {
                // we can only process part of one block if we know there is another block coming for sure.
                if (finalRemainingLength == 0) {
                    remainingLenToProcess +=blockSizeBytes;
                    if(availableBlockLen > 0) {
                        availableBlockLen--;
                    }
                }
            }
		}

		if (availableBlockLen == 0) {
			if (inputLength > 0) {
				// save off the current data for later processing.  
				byte[] newUnprocessedBuffer = new byte[unprocessedBuffer.length + inputLength]; 
				System.arraycopy(unprocessedBuffer, 0, newUnprocessedBuffer, 0, unprocessedBuffer.length);
				System.arraycopy(input, inputOffset, newUnprocessedBuffer, unprocessedBuffer.length, inputLength);
				unprocessedBuffer = newUnprocessedBuffer;
			}
			// Here availableBlockLen is 0, so this reports that nothing was written.
			return availableBlockLen;
		}
		
		// make sure we have enough space in our output
		if ((output.length - outputOffset) < (availableBlockLen * blockSizeBytes)) {
			throw new javax.crypto.ShortBufferException();
		}

		int mode;
		
        // 0 encrypts, 1 decrypts
        if (operationMode == Cipher.ENCRYPT_MODE)
            mode = 0;
		else
			mode = 1;

		// only process the blocks that are full.
		// leave extra bytes to process on the next update or the final
		byte[] blocksToProcess = new byte[availableBlockLen * blockSizeBytes];
		
		// while processing the data, if we have any left over data from a previous call
		// get it and put in front of the input data.
		System.arraycopy(unprocessedBuffer, 0, blocksToProcess, 0, unprocessedBuffer.length);		
		// Takes from the input only what is needed to complete the blocks after the buffered
		// bytes.
		System.arraycopy(input, inputOffset, blocksToProcess, unprocessedBuffer.length, blocksToProcess.length - unprocessedBuffer.length);
		int newInputOffset = inputOffset + blocksToProcess.length - unprocessedBuffer.length;

		// The old buffer has been consumed above, so it is replaced by the tail of this input.
		unprocessedBuffer = new byte[remainingLenToProcess];
		System.arraycopy(input, newInputOffset, unprocessedBuffer, 0, remainingLenToProcess);

		if (feedbackMode == MODE_CFB) {
			// Chaining state lives in workingIV, which the primitive or updateCFB advances so the
			// next call continues the stream.
			updateCFB(cipherKey, mode, workingIV, 0, blocksToProcess, 0, output, outputOffset, blocksToProcess.length);
		} else {
			update(cipherKey, mode, workingIV, 0, blocksToProcess, 0, output, outputOffset, blocksToProcess.length);
		}

		inputOffset += blocksToProcess.length;
		outputOffset += blocksToProcess.length;
		
		return blocksToProcess.length;
	}

	
	/**
	 * iv holds the feedback register on entry and is overwritten with the last
	 * ciphertext block on exit.
	 */
	private void updateCFB(Key k, int opMode, byte[] iv, int ivOffset, byte[] input, int inputOffset, byte[] output, int outputOffset, int length) {
		for (int index = 0;index < (length / blockSizeBytes);index++) {
			
			// the block cipher is always run in encrypt direction for CFB
			if (index == 0) {
				// The first keystream block is the encrypted IV.
				update(k,
						0,
						null,
						0,
						iv,
						ivOffset,
						output,
						outputOffset,
						blockSizeBytes
				);
			} else {
				if (opMode == 0) {
					// When encrypting, the previous ciphertext is already in output, so it is
					// encrypted again to form the next keystream block.
					update(
							k,
							0,
							null,
							0,
							output,
							outputOffset + ((index -1) * blockSizeBytes),
							output,
							outputOffset + (index * blockSizeBytes),
							blockSizeBytes
					);
				} else {
					// When decrypting, the previous ciphertext is the previous input block.
					update(
							k,
							0,
							null,
							0,
							input,
							inputOffset + ((index -1) * blockSizeBytes),
							output,
							outputOffset + (index * blockSizeBytes),
							blockSizeBytes
					);
				}
			}			

            // The keystream is written into output first, then XORed in place with the data.
            xor(input, inputOffset + (index * blockSizeBytes), 
                    output, outputOffset + (index * blockSizeBytes));
		
			// The last ciphertext block becomes the feedback for the next call.
			if (index == (length / blockSizeBytes)-1) {
				if (opMode == 0) {
					System.arraycopy(output, outputOffset + (index * blockSizeBytes), workingIV, 0, blockSizeBytes);
				} else {
					System.arraycopy(input, inputOffset + index * blockSizeBytes, workingIV, 0, blockSizeBytes);
				}
			}
		}
	}

	/**
	 * XORs exactly one block of input into output, in place.
	 */
	private void xor(byte[] input, int inputOff, byte[] output, int outputOff) {
		for (int n = 0; n < blockSizeBytes; n++)
			output[outputOff + n] = (byte)(input[inputOff + n] ^ output[outputOff + n]);
	}

    /**
     * Performs the final operation of this cipher.
     *
     * @param   input       the input buffer containing the data to encrypt/decrypt.
     * @return  the result of the conversion as a byte array.
     *
     */
	protected byte[] engineDoFinal(byte[] input, int inputOffset,
            int inputLength) throws IllegalBlockSizeException, BadPaddingException {
		byte[] output = null;
		validateState();
		int bytesWritten = -1;

		if (inputLength < 0) {
			throw new IllegalArgumentException(); 
		}

		output = new byte[engineGetOutputSize(inputLength)];
		try {
			bytesWritten = engineDoFinal(input, inputOffset, inputLength, output, 0);
		} catch (javax.crypto.ShortBufferException e) {
			// programatic error
			throw new InternalError();
		}

		// Returns null when nothing was written, for example for empty input when padding is off.
		if (bytesWritten == 0) {
			return null;
		} else if (bytesWritten < output.length) {
			byte[] temp = new byte[bytesWritten];
			System.arraycopy(output, 0, temp, 0, bytesWritten);
			return temp;
		} else {
			return output;
		}
	}

    /**
     * Performs the final operation of this cipher.
     *
     * @param   input       the input buffer containing the data to encrypt/decrypt.
     * @return  the number of bytes written to the output buffer.
     *
     */
	protected int engineDoFinal(
        byte[] input, int inputOffset,
        int inputLength, byte[] output,
        int outputOffset) throws javax.crypto.ShortBufferException,
			IllegalBlockSizeException, BadPaddingException {

		byte[] paddedBlock = null;
		byte[] unpaddedBlock = null;

		validateState();
	    // allow zero length input
	    if (input == null) {
	        if ((inputOffset != 0) && (inputLength != 0)) {
	            throw new IllegalArgumentException();
	        }
	    }

		if ((inputOffset < 0) || (inputLength < 0) || (output == null)
		|| (outputOffset < 0)) {
            throw new IllegalArgumentException();
        }

        // Decryption needs one block less room here, because engineGetOutputSize counts the
        // held-back block that unpadding shrinks.
        if (operationMode != Cipher.DECRYPT_MODE) {
            if ((output.length - outputOffset) < engineGetOutputSize(inputLength)) {
                throw new javax.crypto.ShortBufferException();
            }
		} else {
	        if ((output.length - outputOffset) < (engineGetOutputSize(inputLength) - engineGetBlockSize())) {
	            throw new javax.crypto.ShortBufferException();
	        }
		}
		 
		
		int totalInputLen = unprocessedBuffer.length + inputLength;
		int remainingLenToProcess = totalInputLen % blockSizeBytes;
		
		// Outside CFB mode, ciphertext must always be whole blocks.
		if ((feedbackMode != MODE_CFB) && (operationMode == Cipher.DECRYPT_MODE) && (remainingLenToProcess != 0))
			throw new IllegalBlockSizeException();

		if ((feedbackMode != MODE_CFB) && (operationMode == Cipher.ENCRYPT_MODE)) {
			// Without padding, plaintext must already be block aligned.
			if ((paddingMode == PADDING_NOPADDING) && (remainingLenToProcess != 0)) {
				throw new IllegalBlockSizeException();
			}
		}

        // The update pass writes every full block it is allowed to; only unprocessedBuffer remains
        // for the final step below.
        int bytesWritten = engineUpdate(input, inputOffset, inputLength,
                output, outputOffset);

		int outputLastChunkStart = outputOffset + bytesWritten;

		// do a final over any remaining input data if any.
		switch (operationMode) {
		case Cipher.ENCRYPT_MODE:
			// With padding, even an empty remainder becomes a full padding block.
			paddedBlock = getPaddedBlock(paddingMode, unprocessedBuffer);

			// check for null and only allow for null when the user requests a padding of none
			if (paddedBlock.length == 0) {
			   // An empty block is only reached with no padding and no leftover data.
			   reset();
			   return bytesWritten;	
			}

			if (feedbackMode == MODE_CFB) {
				byte[] temp = paddedBlock;
				// In CFB a short final piece is zero-filled to a full block, encrypted, and still
				// counted at its padded length.
				if (paddedBlock.length < blockSizeBytes) {
					temp = new byte[blockSizeBytes];
					System.arraycopy(paddedBlock, 0, temp, 0, paddedBlock.length);
				}
				updateCFB(cipherKey, 0, workingIV, 0, temp, 0, output, outputLastChunkStart, temp.length);
			} else {
				update(cipherKey, 0, workingIV, 0, paddedBlock, 0, output, outputLastChunkStart, paddedBlock.length);
			}
			// reset restores the IV and clears the buffer so the same key can start a new message.
			reset();

			bytesWritten += paddedBlock.length;
			break;
		case Cipher.DECRYPT_MODE:
            // ciphertext block has no data other than from additional blocks
            if (unprocessedBuffer.length == 0) {
                reset();
                return bytesWritten;	
            }
            
			byte[] cipherBlock = new byte[blockSizeBytes];

			if (feedbackMode == MODE_CFB) {
				byte[] temp = null;
				// In CFB the final piece may be short; it is zero-filled to a full block before
				// processing.
				if (unprocessedBuffer.length < blockSizeBytes) {
					temp = new byte[blockSizeBytes];
					System.arraycopy(unprocessedBuffer, 0, temp, 0, unprocessedBuffer.length);
				} else {
					temp = unprocessedBuffer;
				}
				// CFB decryption runs with opMode 0 because updateCFB itself only uses the
				// primitive to encrypt.
				updateCFB(cipherKey, 0, workingIV, 0, temp, 0, cipherBlock, 0, temp.length);
			} else {
				update(cipherKey, 1, workingIV, 0, unprocessedBuffer, 0, cipherBlock, 0, unprocessedBuffer.length);
			}

            // In CFB without padding, the true length trims off the zero fill.
            unpaddedBlock = getUnpaddedBlock(paddingMode, cipherBlock,
                    unprocessedBuffer.length);

			if ((output.length - outputLastChunkStart) < unpaddedBlock.length) {
				throw new javax.crypto.ShortBufferException();
			}

			System.arraycopy(unpaddedBlock, 0, output, outputLastChunkStart, unpaddedBlock.length);

			// reset the state for the next use
			reset();

			bytesWritten += unpaddedBlock.length;
			break;
		default:
			// this block should never occur this is to make the compiler happy
			// this block is programatic error
			throw new InternalError();
		}
		return bytesWritten;
	}

    /**
     * get a padded block running the padding mechanism returning a new block with the supported padding scheme.
     * @param paddingMode the padding mode to use.
     * @param unpaddedData the last block of data that is not padded in the buffer.
     * @return the resultant block after padding.
     */
	private byte[] getPaddedBlock(int paddingMode, byte[] unpaddedData) {
		byte[] paddedBlock = null;
		switch (paddingMode) {
		case PADDING_SSL3:
			paddedBlock = com.ibm.j9.jce.provider.Util.padSSL(unpaddedData, 0, unpaddedData.length, blockSizeBytes);
			break;
		case PADDING_PKCS5:
			paddedBlock = com.ibm.j9.jce.provider.Util.padPKCS5(unpaddedData, 0, unpaddedData.length, blockSizeBytes);
			break;
		case PADDING_NOPADDING:
         	paddedBlock = unpaddedData;
			break;
		default:
			throw new IllegalArgumentException(Msg.getString("JCP009", paddingMode)); //$NON-NLS-1$
		}
		return paddedBlock;
	}

    /**
     * get an unpadded block running the unpadding scheme and return the new block.
     * @param paddingMode the padding mode to use.
     * @param paddedData the last block of data that needs unpadding.
     * @param cfbLength if the stream function is used as an additional piece of information the length of
     * the data to operate apply the unpadding scheme.
     * @return the resultant block after unpadding.
     */
	private byte[] getUnpaddedBlock(int paddingMode, byte[] paddedData, int cfbLength) throws BadPaddingException {
		byte[] unpaddedBlock = null;
		try {
			switch (paddingMode) {
			case PADDING_SSL3:
				unpaddedBlock = com.ibm.j9.jce.provider.Util.unpadSSL(paddedData, blockSizeBytes);
				break;
			case PADDING_PKCS5:
				unpaddedBlock = com.ibm.j9.jce.provider.Util.unpadPKCS5(paddedData, blockSizeBytes);
				break;
			case PADDING_NOPADDING:
				if (feedbackMode == MODE_CFB) {
					unpaddedBlock = new byte[cfbLength];
					System.arraycopy(paddedData, 0, unpaddedBlock, 0, cfbLength);
				} else {
					unpaddedBlock = paddedData;
				}
				break;
			default:
				throw new IllegalArgumentException(Msg.getString("JCP009", paddingMode)); //$NON-NLS-1$
			}
		} catch (java.io.IOException e) { 
			throw new BadPaddingException();
		}
		return unpaddedBlock;
	}

    /**
     * resets the cipher to the initial state so it can be reused.  
     * This resets algorithm specific state appropriately.
     */
	public void reset() {
		// ECB keeps no IV; other modes reuse the given IV, or generate a random one if none was
		// set.
		if (feedbackMode != MODE_ECB) {
			if (initializationVector == null) {
				byte[] temp = new byte[this.blockSizeBytes];
				// Generating a random IV relies on randomSource having been set by init.
				this.randomSource.nextBytes(temp);
				setInitializationVector(temp);
			} else {
				System.arraycopy(initializationVector, 0, workingIV, 0, initializationVector.length);
			}
		}

		// clean up any unprocessed input data.
		this.unprocessedBuffer = new byte[0];

		algorithmSpecificReset();
	}

    /**
     * Sets the current IV. Note that this method overrides any IV passed down as an initialization 
     * parameter; only the first block of the given array is used.
     * @param  iv  the IV to use in this mode of operation.
     * May be null if there is no IV being used.
     */
	protected void setInitializationVector(byte[] iv) {
		if (iv == null) {
			this.initializationVector = null;
			this.workingIV = null;
		} else {
			// Only the first blockSizeBytes of iv are used; a shorter array makes the copy throw.
			this.initializationVector = new byte[blockSizeBytes];
			System.arraycopy(iv, 0, initializationVector, 0, blockSizeBytes);
			
			// A separate working copy lets chaining change workingIV while initializationVector
			// keeps the value for getParameters.
			this.workingIV = new byte[blockSizeBytes];
			System.arraycopy(iv, 0, workingIV, 0, blockSizeBytes);
		}
	}

    /**
     * Usually returns the cipher parameters used with this cipher.
     *
     * @return  the cipher parameters, or null if no IV is set or they cannot be created.
     */
	protected java.security.AlgorithmParameters getParameters() {
		// check to make sure we have an IV value.
		if (initializationVector == null) {
			return null;
		}

		AlgorithmParameters parms;
        try {
            parms = AlgorithmParameters.getInstance(getAlgorithmName(), getProviderID());
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (NoSuchProviderException e) {
            return null;
        }

        try {
            // Encoded as ASN.1, the same form the AlgorithmParameters overload of engineInit
            // decodes.
            parms.init(ASN1Encoder.getEncoding(initializationVector));
            return parms;
        } catch (IOException e) {
            return null;
        }
	}

	/**
     * Performs an operation upon a set of bytes, not using this classes OO model for block ciphers.  This would typically be native code.
     *
     * @param	key			the key to set the basis of the operation.
     * @param	opMode 		the mode to run the cipher operation in, 0 to encrypt and 1 to decrypt
     * @param	iv		the initialization vector, or null if none is used
     * @param	ivOffset	the offset from the start of the array at which the 
     * 						initialization vector is located. Specified by the iv parameter.
     * @param	input		the input array to operate on
     * @param	inputOffset	the offset to start the operation from.
     * @param	output 		the output array to place encrypted data in.
     * @param	outputOffset  the offset to start writing data.
     * @param	lengthInputData		the number bytes to run the operation on.
     */
	protected abstract void update(Key key, int opMode, byte[] iv, int ivOffset, byte[] input, int inputOffset, byte[] output, int outputOffset, int lengthInputData);

	protected Key validateKey(Key jKey, int keyType) throws InvalidKeyException {
		byte[] keyBytes = jKey.getEncoded();
		// Only RAW keys with encoded bytes are accepted, and the length check runs before any
		// conversion.
		if (!"RAW".equals(jKey.getFormat()) //$NON-NLS-1$
		|| (keyBytes == null)) {
			throw new InvalidKeyException(Msg.getString("K0360")); //$NON-NLS-1$
		}
		if (!validateKeyLength(keyBytes.length)) {
			throw new InvalidKeyException(
				Msg.getString("K0351")); //$NON-NLS-1$
		}
		
		/* first we convert the user provided SecretKey,
		 * if it is a SecretKeySpec, to the
		 * proper key class for this algorithm:
		 */
		if (jKey instanceof SecretKeySpec) {
			try {
				// A plain SecretKeySpec is converted through the factory into the algorithm's own
				// key class, which update later casts to.
				SecretKeyFactory skf = SecretKeyFactory.getInstance(getAlgorithmName());
				jKey = skf.generateSecret((KeySpec)jKey);
			} catch (java.security.NoSuchAlgorithmException nsae) {
				throw new InvalidKeyException(
					Msg.getString(
						"K03b5",  //$NON-NLS-1$
						getAlgorithmName()));
			} catch (java.security.spec.InvalidKeySpecException ikse) {
				throw new InvalidKeyException(ikse.getMessage());
			}
		} else if (!validateKeyType(jKey)) {
			throw new InvalidKeyException(jKey.getClass().getName());
		}
		return jKey;
	}
	
   protected abstract boolean validateKeyLength(int length);
	
   protected abstract boolean validateKeyType(Key key);

    /**
     * Reset the algorithm to the initial state.
     */
   protected abstract void algorithmSpecificReset();

   protected abstract int getDefaultBlockSizeInBytes();

   /**
    * returns true if the block size is one that is supported by the cipher algorithm.
    * @param blockSizeInBytes the size of the blocks in bytes to process when performing an algorithm.
    * @return if the algorithm supports the block size supplied.
    */
   protected abstract boolean isValidBlockSize(int blockSizeInBytes);
   
   
   /**
    * Return the name of the algorithm implemented in the derived class.
    * 
    * @return the name of the cipher for which this class is an implementation.
    */ 
   protected abstract String getAlgorithmName();
   
   /**
    * Gets the ID that would be used for the provider in an <code>AlgorithmParameter</code>
    * lookup.
    * @return the ID to use when searching for the <code>AlgorithmParameter</code>.
    *
    */
   protected abstract String getProviderID();
   /**
    * These ids are the feedbackMode values tested above.
    */
   protected int getModeID(String name) {
       if (name.equalsIgnoreCase("CBC")) { //$NON-NLS-1$
           return MODE_CBC;
       }
       if (name.equalsIgnoreCase("ECB")) { //$NON-NLS-1$
           return MODE_ECB;
       }
       if (name.equalsIgnoreCase("CFB")) { //$NON-NLS-1$
           return MODE_CFB;
       }

       return MODE_UNSUPPORTED;
   }
}
