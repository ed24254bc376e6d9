/*
 * Serves as the base for the provider's ciphers. It holds the selected feedback mode, padding and
 * operation state, maps mode and padding names to int IDs, and builds key wrap and unwrap on the
 * subclass's engineDoFinal. initForOperation prepares the state in order: it chooses a random
 * source, calls reset, defaults the padding, records the requested mode, maps wrap and unwrap to
 * encrypt and decrypt, validates the key through the abstract validateKey, and sets initialized.
 * validateState checks that flag before wrap and unwrap. Subclasses widen the accepted names by
 * overriding getModeID and getPaddingID.
 */
package com.ibm.j9.jce.provider;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public abstract class CipherSpiJ9 extends CipherSpi {

  /**
   * Int IDs stored in feedbackMode; -1 marks a name that getModeID does not recognize.
   */
  protected static final int MODE_UNSUPPORTED = -1;
  protected static final int MODE_CBC = 0;
  protected static final int MODE_ECB = 1;
  protected static final int MODE_CFB = 2;

  protected static final String MODE_CBC_STRING = "CBC";
  protected static final String MODE_ECB_STRING = "ECB";
  protected static final String MODE_CFB_STRING = "CFB";

  protected static final String PADDING_NOPADDING_STRING = "NoPadding";
  protected static final String PADDING_SSL3PADDING_STRING = "SSL3Padding";
  protected static final String PADDING_PKCS1_STRING = "PKCS1";
  protected static final String PADDING_PKCS5PADDING_STRING = "PKCS5Padding";
  protected static final String PADDING_OAEP_STRING = "OAEP";

  /**
   * In paddingMode, -1 also means nothing has been chosen yet, and initForOperation replaces it
   * with getDefaultPadding.
   */
  protected static final int PADDING_UNSUPPORTED = -1;
  protected static final int PADDING_SSL3 = 0;
  protected static final int PADDING_PKCS5 = 1;
  protected static final int PADDING_NOPADDING = 2;
  protected static final int PADDING_PKCS1 = 3;
  protected static final int PADDING_OAEP = 4;

  /**
   * initialOpMode keeps the Cipher mode exactly as requested, including WRAP and UNWRAP.
   * operationMode holds the encrypt or decrypt direction it maps to. Both stay -1 until
   * initForOperation runs.
   */
  protected int initialOpMode = -1;
  protected int operationMode = -1;

  protected Key cipherKey = null;

  protected SecureRandom randomSource = null;

  protected boolean initialized = false;

  /**
   * Stays ECB until engineSetMode selects another mode.
   */
  protected int feedbackMode = MODE_ECB;

  protected int paddingMode = PADDING_UNSUPPORTED;

  /**
   * Applied only when no padding was set before initForOperation.
   */
  protected int getDefaultPadding() {
    return PADDING_PKCS5;
  }

  protected abstract Key validateKey(Key key, int mode)
    throws InvalidKeyException;

  protected void validateState() throws IllegalStateException
  {
    if (!initialized)
      throw new IllegalStateException();
  }

  protected byte[] engineWrap(Key key) throws IllegalBlockSizeException, InvalidKeyException {
    validateState();

    // Checks initialOpMode rather than operationMode, because after a wrap init operationMode
    // holds ENCRYPT_MODE.
    if (initialOpMode != Cipher.WRAP_MODE)
      throw new IllegalStateException();

    // Get key bytes
    byte[] keyBytes = key.getEncoded();

    // Encrypt
    byte[] result = null;
    try
    {
      result = engineDoFinal(keyBytes, 0, keyBytes.length);
    }
    catch (BadPaddingException bpe)
    {
      throw new IllegalBlockSizeException();
    }

    return result;
  }

  protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
    // A null name is rejected here, before getModeID would call a method on it.
    if (mode == null)
      throw new NoSuchAlgorithmException(Msg.getString("JCP007"));

    int modeID = getModeID(mode);

    if (modeID != MODE_UNSUPPORTED) {
      feedbackMode = modeID;
    } else {
      throw new NoSuchAlgorithmException(Msg.getString("JCP008", mode));
    }
  }

  // Override this method to add extra modes.
  protected int getModeID(String mode) {
    // Matching ignores case, so "cbc" and "CBC" both select MODE_CBC.
    if (mode.equalsIgnoreCase(MODE_CBC_STRING))
      return MODE_CBC;
    else if (mode.equalsIgnoreCase(MODE_ECB_STRING))
      return MODE_ECB;
    else
      return MODE_UNSUPPORTED;
  }

  // Override this method to add extra padding modes.
  protected int getPaddingID(String padding) {
    // Recognizes only these three names, ignoring case; any other name yields PADDING_UNSUPPORTED.
    if (padding.equalsIgnoreCase(PADDING_SSL3PADDING_STRING))
      return PADDING_SSL3;
    else if (padding.equalsIgnoreCase(PADDING_PKCS5PADDING_STRING))
      return PADDING_PKCS5;
    else if (padding.equalsIgnoreCase(PADDING_NOPADDING_STRING))
      return PADDING_NOPADDING;
    else
      return PADDING_UNSUPPORTED;
  }

  protected void engineSetPadding(String padding) throws NoSuchPaddingException {
    if (padding == null)
      throw new NoSuchPaddingException();

    int paddingID = getPaddingID(padding);

    // A rejected name throws and leaves the previously set paddingMode unchanged.
    if (paddingID != PADDING_UNSUPPORTED) {
      paddingMode = paddingID;
    } else {
      throw new NoSuchPaddingException(Msg.getString("JCP009", padding));
    }
  }

  /**
   * Secret keys come back as a plain SecretKeySpec without consulting a factory. Public and
   * private keys are decoded from X.509 and PKCS#8 bytes through KeyFactory, and its lookup
   * failures propagate as NoSuchAlgorithmException.
   */
  protected Key engineUnwrap(byte[] wrappedKey, String algorithm, int keyType)
    throws InvalidKeyException, NoSuchAlgorithmException
  {
    validateState();

    if (initialOpMode != Cipher.UNWRAP_MODE)
      throw new IllegalStateException();

    byte[] keyBytes;

    try
    {
      keyBytes = engineDoFinal(wrappedKey, 0, wrappedKey.length);
    }
    catch (IllegalBlockSizeException ibse)
    {
      throw new InvalidKeyException();
    }
    catch (BadPaddingException bpe)
    {
      throw new InvalidKeyException();
    }

    // Now create the individual keys
    if (keyType == Cipher.SECRET_KEY) {
      return new SecretKeySpec(keyBytes, algorithm);
    } else if (keyType == Cipher.PUBLIC_KEY) {
      X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
      KeyFactory factory = KeyFactory.getInstance(algorithm);
      try
      {
          return factory.generatePublic(keySpec);
      }
      catch (InvalidKeySpecException ikse)
      {
          throw new InvalidKeyException();
      }
    } else if (keyType == Cipher.PRIVATE_KEY) {
      PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
      KeyFactory factory = KeyFactory.getInstance(algorithm);
      try
      {
          return factory.generatePrivate(keySpec);
      }
      catch (InvalidKeySpecException ikse)
      {
          throw new InvalidKeyException();
      }
    } else
    {
      throw new IllegalArgumentException();
    }
  }

  protected abstract void reset();


  /**
   * This call sets initialized last, so a rejected mode or key throws before the call marks the
   * cipher as ready.
   */
  protected void initForOperation(int opMode, Key key,
                                  SecureRandom random)
    throws InvalidKeyException
  {
    // Check mode and set defaults
    if (random == null)
    {
      // When no random source is supplied, a fresh SecureRandom is used.
      randomSource = new SecureRandom();
    } else
    {
      randomSource = random;
    }

    reset();

    if (paddingMode == PADDING_UNSUPPORTED)
    {
      paddingMode = getDefaultPadding();
    }

    initialOpMode = opMode;

    // Example: WRAP_MODE stores initialOpMode as WRAP_MODE and operationMode as ENCRYPT_MODE, so
    // the subclass encrypts while engineWrap can still confirm the cipher was set up for wrapping.
    switch (opMode)
    {
    case Cipher.ENCRYPT_MODE:
    case Cipher.DECRYPT_MODE:
      operationMode = opMode;
      break;
    case Cipher.WRAP_MODE:
      operationMode = Cipher.ENCRYPT_MODE;
      break;
    case Cipher.UNWRAP_MODE:
      operationMode = Cipher.DECRYPT_MODE;
      break;
    default:
      throw new InvalidKeyException();
    }

    // Check key type etc.
    cipherKey = validateKey(key, operationMode);

    initialized = true;
  }
}
