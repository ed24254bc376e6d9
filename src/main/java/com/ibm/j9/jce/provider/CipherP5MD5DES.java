/*
 * Implements password-based DES encryption. It runs a PBEKey's password, a salt and an iteration
 * count through PKCS#5 key derivation, and the derived bytes supply both the DES key and an 8-byte
 * IV for an inner cipher in CBC mode with PKCS5 padding. All three engineInit overloads resolve
 * the salt and count and then call the private init, which must succeed before update, doFinal or
 * getOutputSize can work. Those methods pass straight through to cipherImpl once validateState
 * confirms it exists. Wrap and unwrap run doFinal over encoded key bytes. Subclasses can swap the
 * cipher, key length, derivation and key type through the getCipher, getKeyMaterialSize,
 * getKeyMaterialAndIV and createKey hooks.
 */
package com.ibm.j9.jce.provider;

import com.ibm.j9.jce.provider.pkcs.PKCS5;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.ShortBufferException;
import javax.crypto.interfaces.PBEKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherP5MD5DES extends CipherSpiJ9 {

  /**
   * Inner cipher built by init; it stays null until the first successful init, and validateState
   * tests exactly that.
   */
  protected BlockCipherSpi cipherImpl;

  /**
   * After init this holds the caller's salt array as given, or 8 random bytes when encrypting
   * without a salt.
   */
  protected byte[] salt;
  /**
   * Password reference taken from the key; getKeyMaterialAndIV reads it during init.
   */
  protected char[] password;
  /**
   * Never 0 after init, because a requested count of 0 is replaced by DEFAULT_ITERATIONS.
   */
  protected int iterationCount;
  protected SecureRandom secureRandom;

  // block size always 8 for PKCS#5
  protected static final int BLOCK_SIZE = 8;
  /**
   * Used only when encrypting or wrapping with an iteration count of 0.
   */
  protected static final int DEFAULT_ITERATIONS = 1000;

  /**
   * Only CBC is accepted, ignoring case, so the base engineSetMode throws NoSuchAlgorithmException
   * for ECB or anything else.
   */
  protected int getModeID(String mode) {
    if (mode.equalsIgnoreCase("CBC"))
      return CipherSpiJ9.MODE_CBC;
    else
      return CipherSpiJ9.MODE_UNSUPPORTED;
  }

  /**
   * Only PKCS5Padding is accepted, and a null name also fails the check. The choice is not stored
   * because init always sets PKCS5Padding on the inner cipher.
   */
  protected void engineSetPadding(String padding) throws NoSuchPaddingException {
    if (!("PKCS5Padding".equalsIgnoreCase(padding)))
      throw new NoSuchPaddingException();
  }

  protected int engineGetBlockSize() {
    return BLOCK_SIZE;
  }

  /**
   * Throws IllegalStateException before init, since the answer depends on the inner cipher's
   * buffered input.
   */
  protected int engineGetOutputSize(int inputLength) {
    validateState();
    return cipherImpl.engineGetOutputSize(inputLength);
  }

  /**
   * Returns null before init instead of throwing; afterwards it reports the IV derived together
   * with the key.
   */
  protected byte[] engineGetIV() {
    return (cipherImpl != null) ? cipherImpl.engineGetIV() : null;
  }

  /**
   * Returns null before init, because no salt exists yet. It also returns null when the parameters
   * object cannot be obtained or filled, so callers get no exception here.
   */
  protected AlgorithmParameters engineGetParameters() {
    if (salt == null)
      return null;
    PBEParameterSpec spec = new PBEParameterSpec(salt, iterationCount);
    AlgorithmParameters ap = null;
    try {
      ap = getAlgorithmParameters();
    } catch (NoSuchAlgorithmException nsae) {
      return null;
    } catch (NoSuchProviderException nspe) {
      return null;
    }
    try {
      ap.init(spec);
    } catch (InvalidParameterSpecException ipse) {
      return null;
    }
    return ap;
  }

  /**
   * Looks the parameters up by name from the provider registered as J9JCE, so it throws
   * NoSuchProviderException if that provider is not installed.
   */
  protected AlgorithmParameters getAlgorithmParameters() throws NoSuchAlgorithmException, NoSuchProviderException {
    return AlgorithmParameters.getInstance("PBEWithMD5AndDES", "J9JCE");
  }

  /**
   * Salt and count come from the key itself. Parameter errors raised by init surface as
   * InvalidKeyException, because this overload accepts no parameters the caller could have got
   * wrong.
   */
  protected void engineInit(int opMode, Key key, SecureRandom random) throws InvalidKeyException {
    PBEKey pbeKey;
    if (key instanceof PBEKey) {
      pbeKey = (PBEKey)key;
    } else {
      throw new InvalidKeyException();
    }
    try {
      init(opMode, random, pbeKey.getPassword(),
           pbeKey.getSalt(), pbeKey.getIterationCount());
    } catch (InvalidAlgorithmParameterException iape) {
      throw new InvalidKeyException();
    }
  }

  /**
   * A PBEParameterSpec overrides the key's salt and count, and with null params the key's own
   * values are used. Any other spec type is rejected.
   */
  protected void engineInit(int opMode, Key key, AlgorithmParameterSpec params, SecureRandom random)
    throws InvalidKeyException, InvalidAlgorithmParameterException {

    PBEParameterSpec pbeParams;
    PBEKey pbeKey = null;
    if (key instanceof PBEKey) {
      pbeKey = (PBEKey)key;
      if (params != null) {
        if (params instanceof PBEParameterSpec) {
          pbeParams = (PBEParameterSpec)params;
        } else {
          throw new InvalidAlgorithmParameterException(Msg.getString("JCP013"));
        }
        init(opMode, random, pbeKey.getPassword(),
             pbeParams.getSalt(), pbeParams.getIterationCount());
      } else {
        init(opMode, random, pbeKey.getPassword(),
             pbeKey.getSalt(), pbeKey.getIterationCount());
      }
    } else {
      throw new InvalidKeyException();
    }
  }

  /**
   * Works like the spec overload, but the salt and count are extracted from the
   * AlgorithmParameters. Parameters that cannot yield a PBEParameterSpec are rejected.
   */
  protected void engineInit(int opMode, Key key, AlgorithmParameters params, SecureRandom random)
    throws InvalidKeyException, InvalidAlgorithmParameterException {

    PBEParameterSpec pbeParams;
    PBEKey pbeKey = null;
    if (key instanceof PBEKey) {
      pbeKey = (PBEKey)key;
      if (params != null) {
        try {
          pbeParams = params.getParameterSpec(PBEParameterSpec.class);
        } catch (InvalidParameterSpecException ipse) {
          throw new InvalidAlgorithmParameterException();
        }
        init(opMode, random, pbeKey.getPassword(),
             pbeParams.getSalt(), pbeParams.getIterationCount());
      } else {
        init(opMode, random, pbeKey.getPassword(),
             pbeKey.getSalt(), pbeKey.getIterationCount());
      }
    } else {
      throw new InvalidKeyException();
    }
  }

  protected byte[] engineUpdate(byte[] input, int start, int inputLen) {
    validateState();
    return cipherImpl.engineUpdate(input, start, inputLen);
  }

  protected int engineUpdate(byte[] input, int start, int inputLen, byte[] output, int outputStart)
    throws ShortBufferException {
    validateState();
    return cipherImpl.engineUpdate(input, start, inputLen, output, outputStart);
  }

  protected byte[] engineDoFinal(byte[] input, int start, int inputLen)
    throws IllegalBlockSizeException, BadPaddingException {
    validateState();
    return cipherImpl.engineDoFinal(input, start, inputLen);
  }

  protected int engineDoFinal(byte[] input, int start, int inputLen, byte[] output, int outputStart)
    throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
    validateState();
    return cipherImpl.engineDoFinal(input, start, inputLen, output, outputStart);
  }

  /**
   * init stores the raw Cipher mode in operationMode, so this checks directly for UNWRAP_MODE.
   */
  protected Key engineUnwrap(byte[] wrappedKey, String algorithm, int keyType)
    throws InvalidKeyException, NoSuchAlgorithmException {
    if (operationMode != Cipher.UNWRAP_MODE)
      throw new IllegalStateException();

    byte[] keyBytes;
    try {
      // Decryption and padding failures are turned into InvalidKeyException, because unwrap cannot
      // declare those exceptions.
      keyBytes = engineDoFinal(wrappedKey, 0, wrappedKey.length);
    } catch (IllegalBlockSizeException ibse) {
      throw new InvalidKeyException();
    } catch (BadPaddingException bpe) {
      throw new InvalidKeyException();
    }
    // Secret keys are rebuilt through a SecretKeyFactory for the named algorithm. Public and
    // private keys are decoded from X.509 and PKCS#8 bytes, and any factory lookup failure
    // propagates as NoSuchAlgorithmException.
    if (keyType == Cipher.SECRET_KEY) {
      try {
        KeySpec keySpec = new SecretKeySpec(keyBytes, algorithm);
        SecretKeyFactory factory = SecretKeyFactory.getInstance(algorithm);
        return factory.generateSecret(keySpec);
      } catch (InvalidKeySpecException ikse) {
        throw new InvalidKeyException();
      }
    } else if (keyType == Cipher.PUBLIC_KEY) {
      X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
      KeyFactory factory = KeyFactory.getInstance(algorithm);
      try {
        return factory.generatePublic(keySpec);
      } catch (InvalidKeySpecException ikse) {
        throw new InvalidKeyException();
      }
    } else if (keyType == Cipher.PRIVATE_KEY) {
      PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
      KeyFactory factory = KeyFactory.getInstance(algorithm);
      try {
        return factory.generatePrivate(keySpec);
      } catch (InvalidKeySpecException ikse) {
        throw new InvalidKeyException();
      }
    } else {
      // Any keyType other than the three Cipher key constants is a caller error.
      throw new IllegalArgumentException();
    }
  }

  protected byte[] engineWrap(Key key) throws IllegalBlockSizeException, InvalidKeyException {
    if (operationMode != Cipher.WRAP_MODE)
      throw new IllegalStateException();

    // get key bytes
    byte[] keyBytes = key.getEncoded();

    // encrypt
    byte[] result = null;
    try {
      // The key's encoded bytes are encrypted in one doFinal. A padding error cannot be reported
      // by wrap, so it becomes IllegalBlockSizeException.
      result = engineDoFinal(keyBytes, 0, keyBytes.length);
    } catch (BadPaddingException bpe) {
      throw new IllegalBlockSizeException();
    }

    return result;
  }

  private void init(int opMode, SecureRandom sr,
                    char[] password, byte[] salt, int iterationCount)
    throws InvalidKeyException, InvalidAlgorithmParameterException {

    operationMode = opMode;
    secureRandom = sr;
    this.password = password;
    // If we are decrypting or unwrapping, we *must* be supplied with a salt.
    // Moreover it must be non-null, 8 bytes long and have a non-zero number
    // of iterations.
    if (((opMode == Cipher.DECRYPT_MODE) || (opMode == Cipher.UNWRAP_MODE))
        && ((salt == null) || (salt.length != 8) || (iterationCount < 1))) {
      throw new InvalidAlgorithmParameterException("JCP004");
    }
    // validate number of iterations
    if (iterationCount < 0) {
      throw new InvalidKeyException(Msg.getString("JCP014"));
    }
    if (iterationCount == 0) {
      this.iterationCount = DEFAULT_ITERATIONS;
    } else {
      this.iterationCount = iterationCount;
    }

    // salt
    if (salt != null) {
      this.salt = salt;
    } else {
      // The 8 new bytes come from the given SecureRandom, and engineGetParameters exposes them so
      // a decryptor can reuse them.
      this.salt = new byte[8];
      secureRandom.nextBytes(this.salt);
    }
    // Derived bytes are the key material followed by the IV. For DES that is 8 + 8 = 16 bytes:
    // bytes 0-7 form the key and bytes 8-15 form the IV.
    byte[] keyAndIVMaterial = getKeyMaterialAndIV();
    if (keyAndIVMaterial == null) {
      throw new InvalidKeyException(Msg.getString("JCP015"));
    }
    byte[] keyMaterial = new byte[getKeyMaterialSize()];
    System.arraycopy(keyAndIVMaterial, 0, keyMaterial, 0, getKeyMaterialSize());
    SecretKey key = createKey(keyMaterial);
    // The IV spec starts at offset getKeyMaterialSize and reads BLOCK_SIZE bytes, so it never
    // overlaps the key bytes copied above.
    IvParameterSpec parameters = new IvParameterSpec(keyAndIVMaterial, getKeyMaterialSize(), BLOCK_SIZE);
    try {
      cipherImpl = getCipher();
      // Mode and padding must be set before engineInit. Any failure while building the inner
      // cipher is reported as InvalidKeyException.
      cipherImpl.engineSetMode("CBC");
      cipherImpl.engineSetPadding("PKCS5Padding");
      cipherImpl.engineInit(opMode, key, parameters, sr);
    } catch (Exception e) {
      throw new InvalidKeyException(Msg.getString("JCP015"));
    }
  }

  protected SecretKey createKey(byte[] keyMaterial) {
    return new SecretKeyDES(keyMaterial);
  }

  protected BlockCipherSpi getCipher() {
    return new BlockCipherDES();
  }

  protected int getKeyMaterialSize() {
    return 8;
  }

  /**
   * PBKDF1 with MD5 is asked for 16 bytes, which fits within the 16-byte length of a single MD5
   * digest.
   */
  protected byte[] getKeyMaterialAndIV() {
      return PKCS5.PKCS5_PBKDF1("MD5", password, salt, iterationCount, getKeyMaterialSize() + BLOCK_SIZE);
  }

  /**
   * Overrides the base check: readiness here means cipherImpl exists, whereas the base class tests
   * an initialized flag that init does not set.
   */
  protected void validateState() throws IllegalStateException
  {
    if (cipherImpl == null) {
      throw new IllegalStateException();
    }
  }

  /**
   * Returns null; keys are checked by type in the engineInit overloads instead.
   */
  protected Key validateKey(Key key, int mode) throws InvalidKeyException {
    return null;
  }

  /**
   * Nothing to clear here, because each init replaces cipherImpl with a new inner cipher.
   */
  protected void reset() {
  }
}
