/*
 * Registers this provider's algorithm implementations with the Java security framework by mapping
 * each "Type.Algorithm" property key to the name of the class that implements it. The constructor
 * names the provider J9JCE at version 1.0 and fills the whole table before returning, so every
 * entry is visible to getInstance lookups as soon as the provider exists.
 */
package com.ibm.j9.jce.provider;

import java.security.Provider;

public final class J9JCEProvider extends Provider {

	public static final String PROVIDER_ID = "J9JCE";
	
	public J9JCEProvider() {
		super(PROVIDER_ID, 1.0, "J9 JCE Provider");
		registerServices();
	}

	private void registerServices() {
		
		// Cipher
		
		put("Cipher.RSA", "com.ibm.j9.jce.provider.AsymmetricCipherRSA");
		
		// Each block cipher is registered together with a key generator, a secret key factory and
		// algorithm parameters. AES, DES, DESede and Blowfish all share AlgorithmParametersIV for
		// their parameters.
		put("Cipher.AES", "com.ibm.j9.jce.provider.BlockCipherAES");
		put("KeyGenerator.AES", "com.ibm.j9.jce.provider.KeyGeneratorAES");
		put("SecretKeyFactory.AES", "com.ibm.j9.jce.provider.SecretKeyFactoryAES");
		put("AlgorithmParameters.AES", "com.ibm.j9.jce.provider.AlgorithmParametersIV");
		
		put("Cipher.DES", "com.ibm.j9.jce.provider.BlockCipherDES");
		put("KeyGenerator.DES", "com.ibm.j9.jce.provider.KeyGeneratorDES");
		put("SecretKeyFactory.DES", "com.ibm.j9.jce.provider.SecretKeyFactoryDES");
		put("AlgorithmParameters.DES", "com.ibm.j9.jce.provider.AlgorithmParametersIV");
		
		put("Cipher.DESede", "com.ibm.j9.jce.provider.BlockCipherDESede");
		put("KeyGenerator.DESede", "com.ibm.j9.jce.provider.KeyGeneratorDESede");
		put("SecretKeyFactory.DESede", "com.ibm.j9.jce.provider.SecretKeyFactoryDESede");
		put("AlgorithmParameters.DESede", "com.ibm.j9.jce.provider.AlgorithmParametersIV");
		
		put("Cipher.Blowfish", "com.ibm.j9.jce.provider.BlockCipherBlowfish");
		put("KeyGenerator.Blowfish", "com.ibm.j9.jce.provider.KeyGeneratorBlowfish");
		put("SecretKeyFactory.Blowfish", "com.ibm.j9.jce.provider.SecretKeyFactoryBlowfish");
		put("AlgorithmParameters.Blowfish", "com.ibm.j9.jce.provider.AlgorithmParametersIV");

		// Mac
		
		put("Mac.HmacMD5", "com.ibm.j9.jce.provider.MacMD5");
		put("Mac.HmacSHA1", "com.ibm.j9.jce.provider.MacSHA1");
		
		// KeyAgreement
		
		put("KeyAgreement.DIFFIEHELLMAN", "com.ibm.j9.jce.provider.KeyAgreementDH");

		// KeyPairGenerator
		
		put("KeyPairGenerator.DIFFIEHELLMAN", "com.ibm.j9.jce.provider.KeyPairGeneratorDH");

		// KeyFactory

		put("KeyFactory.DIFFIEHELLMAN", "com.ibm.j9.jce.provider.KeyFactoryDH");
		
		// AlgorithmParameterGenerator
		
		put("AlgorithmParameterGenerator.DIFFIEHELLMAN", "com.ibm.j9.jce.provider.AlgorithmParameterGeneratorDH");
		
		// AlgorithmParameters
		
		put("AlgorithmParameters.DIFFIEHELLMAN", "com.ibm.j9.jce.provider.AlgorithmParametersDH");
		
		// Aliases

		put("Alg.Alias.KeyAgreement.DH", "DIFFIEHELLMAN");
		// These alias entries map the short name DH onto the DIFFIEHELLMAN registrations, so a
		// request under either name resolves to the same class.
		put("Alg.Alias.KeyPairGenerator.DH", "DIFFIEHELLMAN");
		put("Alg.Alias.KeyFactory.DH", "DIFFIEHELLMAN");
		put("Alg.Alias.AlgorithmParameterGenerator.DH", "DIFFIEHELLMAN");
		put("Alg.Alias.AlgorithmParameters.DH", "DIFFIEHELLMAN");
		
		// Password-based encryption

		put("Cipher.PBEWithMD5andTripleDES", "com.ibm.j9.jce.provider.CipherP5MD5DESede");
		// EncryptedKeyStore asks for PBEWithMD5andTripleDES by name for both its key factory and
		// its cipher. These entries therefore back the JCEKS keystore registered below whenever
		// this provider is the one that answers.
		put("SecretKeyFactory.PBEWithMD5andTripleDES", "com.ibm.j9.jce.provider.SecretKeyFactoryP5MD5DES");
		put("AlgorithmParameters.PBEWithMD5andTripleDES", "com.ibm.j9.jce.provider.AlgorithmParametersPBE");
		
		put("Cipher.PBEWithMD5andDES", "com.ibm.j9.jce.provider.CipherP5MD5DES");
		// Both password-based variants share SecretKeyFactoryP5MD5DES and AlgorithmParametersPBE;
		// only the cipher class differs.
		put("SecretKeyFactory.PBEWithMD5andDES", "com.ibm.j9.jce.provider.SecretKeyFactoryP5MD5DES");
		put("AlgorithmParameters.PBEWithMD5andDES", "com.ibm.j9.jce.provider.AlgorithmParametersPBE");		
		
		// Keystores
		
		put("KeyStore.JCEKS", "com.ibm.j9.jce.provider.EncryptedKeyStore");
	}
}
