/*
 * Generates Diffie-Hellman key pairs by passing prime size, exponent size, optional imported P and
 * G, and a SecureRandom to CL3.dhKeyGen. Either initialize form sets this state. generateKeyPair
 * reads it and fills in a random and the exponent default when they are absent. The single CL3
 * result backs both PrivateKeyDH and PublicKeyDH.
 */
package com.ibm.j9.jce.provider;

import com.ibm.j9.bluez.crypto.CL3;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.DHParameterSpec;

public final class KeyPairGeneratorDH extends KeyPairGeneratorSpi {

	private static final int DEFAULT_EXPONENT_SIZE_BITS = 160;
	private static final int DEFAULT_PRIME_SIZE_BITS = 2048;

	private CL3 dhParams = null;
	private int exponentSize = DEFAULT_EXPONENT_SIZE_BITS;
	private int primeSize = DEFAULT_PRIME_SIZE_BITS;
	private SecureRandom random = null;
	
	public KeyPairGeneratorDH() {
		
	}
	
	public KeyPair generateKeyPair() {
		int primeSizeCL3 = getCL3PrimeSizeRepresentation(primeSize); 
		if (random == null) {
		    random = new SecureRandom();
		}
		
		// A DHParameterSpec built without L reports 0, so such a spec falls back to 160 bits here.
		if (exponentSize == 0) {
			exponentSize = DEFAULT_EXPONENT_SIZE_BITS;
		}
		CL3 CL3privateKey = CL3.dhKeyGen(dhParams, primeSizeCL3, exponentSize, random);
		PrivateKeyDH privateKey = new PrivateKeyDH(CL3privateKey);
		PublicKeyDH publicKey = new PublicKeyDH(CL3privateKey);
		return new KeyPair(publicKey, privateKey);
	}

	public void initialize(int keySize, SecureRandom random) {
		this.random = random;
		primeSize = keySize ;
		// The random is stored before validation. dhParams from an earlier spec initialize is left
		// in place.
		validate();
	}

	private void validate() {
		// Example: 1000 fails as not a multiple of 64, and 1024 passes. 448 is a multiple of 64
		// but is under 512, so it fails the next check.
		if (primeSize % 64 != 0) {
			throw new InvalidParameterException(Msg.getString("K01ec")); //$NON-NLS-1$;
		}
		if (primeSize < 512) {
			throw new InvalidParameterException(Msg.getString("K01ed")); //$NON-NLS-1$;
		}
}

	public void initialize(AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidAlgorithmParameterException {
		if (!(params instanceof DHParameterSpec)) {
			throw new InvalidAlgorithmParameterException();
		}
			
		DHParameterSpec spec = (DHParameterSpec) params;
		exponentSize = spec.getL();
		this.random = random;
		dhParams = CL3.dhImportParams(spec.getP().toByteArray(), spec.getG().toByteArray());
	}

	/**
	 * Maps 512, 1024 and 2048 to -1, -2 and -3 and passes other sizes through unchanged, so the
	 * default 2048 reaches dhKeyGen as -3.
	 */
	private static int getCL3PrimeSizeRepresentation(int primeSize) {
		int primeSizeCL3 = primeSize;
		switch (primeSize) {
		case 512:
			primeSizeCL3 = -1;
			break;
		case 1024:
			primeSizeCL3 = -2;
			break;
		case 2048:
			primeSizeCL3 = -3;
			break;			
		}
		return primeSizeCL3;
	}

}
