/*
 * Runs the same password-based flow with triple DES instead of DES. The hooks supply a DESede
 * cipher and key type and derive 24 key bytes plus the 8-byte IV, 32 bytes in all, using PKCS#5
 * PBKDF2 over HmacMD5. That is more than one 16-byte MD5 digest.
 */
package com.ibm.j9.jce.provider;

import com.ibm.j9.jce.provider.pkcs.PKCS5;

import java.security.AlgorithmParameters;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.SecretKey;

public class CipherP5MD5DESede extends CipherP5MD5DES {

  protected BlockCipherSpi getCipher() {
    return new BlockCipherDESede();
  }

  protected int getKeyMaterialSize() {
    return 24;
  }

  protected byte[] getKeyMaterialAndIV() {
      return PKCS5.PKCS5_PBKDF2("HmacMD5", password, salt, iterationCount, getKeyMaterialSize() + BLOCK_SIZE);
  }

  protected SecretKey createKey(byte[] keyMaterial) {
    return new SecretKeyDESede(keyMaterial);
  }

  protected AlgorithmParameters getAlgorithmParameters() throws NoSuchAlgorithmException, NoSuchProviderException {
    return AlgorithmParameters.getInstance("PBEWithMD5AndDES", "J9JCE");
  }
}
