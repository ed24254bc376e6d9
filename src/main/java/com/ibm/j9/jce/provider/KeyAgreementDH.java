/*
 * Performs Diffie-Hellman key agreement using this package's DH key classes. An engineInit call
 * must come first, fixing the private key and the group (g and p). engineDoPhase then combines
 * that private key with a peer public key through CL3.dh. A non-final phase returns the
 * intermediate value as a new public key, while the last phase stores it as the shared secret,
 * which an engineGenerateSecret variant reads once and then clears.
 */
package com.ibm.j9.jce.provider;

import com.ibm.j9.bluez.crypto.CL3;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.KeyAgreementSpi;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.ShortBufferException;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class KeyAgreementDH extends KeyAgreementSpi {

	private PrivateKeyDH key;
	private DHParameterSpec params;
	private SecureRandom random;
	private int exponentSize;
	private int primeSize;

	private boolean isInitialised = false;
	private byte[] sharedSecret = null;

	/**
	 * Takes the group from the private key itself and rejects a key that carries none.
	 */
	protected void engineInit(Key key, SecureRandom random) throws InvalidKeyException {
		if (!(key instanceof PrivateKeyDH)) {
			throw new InvalidKeyException();
		}
		this.key = (PrivateKeyDH)key;
		this.params = this.key.getParams();
		if (this.params == null) {
			throw new InvalidKeyException();
		}
		this.random = random;
		isInitialised = true;
	}

	protected void engineInit(Key key, AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		if (!(key instanceof PrivateKeyDH)) {
			throw new InvalidKeyException();
		}
		this.key = (PrivateKeyDH)key;
		if (!(params instanceof DHParameterSpec)) {
			throw new InvalidAlgorithmParameterException();
		}
		// The supplied group must match the private key's g and p; other fields of the spec are
		// not compared.
		if (!KeyAgreementDH.keyParametersMatch(this.key, (DHParameterSpec) params)) {
			throw new InvalidKeyException(Msg.getString("JCP016"));
		}
		this.params = (DHParameterSpec)params;
		this.random = random;
		isInitialised = true;
	}

	protected Key engineDoPhase(Key key, boolean lastPhase) throws InvalidKeyException, IllegalStateException {
		if (!isInitialised) throw new IllegalStateException();
		if (!(key instanceof DHPublicKey)) {
			throw new InvalidKeyException();
		}

		DHPublicKey dhPubKey = (DHPublicKey)key;
		if (!KeyAgreementDH.keyParametersMatch(dhPubKey, this.key)) {
			throw new InvalidKeyException(Msg.getString("JCP016"));
		}

		// Sizes the buffer by p's bit count, which is at least its byte count: a 2048-bit p gives
		// 2048 bytes, while a value below p needs at most 256. resultLen then trims the output to
		// what CL3.dh wrote.
		int resultSizeBytes = params.getP().bitLength();
		byte[] resultCL3 = new byte[resultSizeBytes];
		// BigInteger.toByteArray uses two's complement, so a value whose top bit is set gains a
		// leading zero byte. The length passed to CL3.dh follows the array.
		byte[] publicKeyMaterial = dhPubKey.getY().toByteArray();
		int resultLen = CL3.dh(
			this.key.CL3Handle,
			publicKeyMaterial, 0, publicKeyMaterial.length,
			resultCL3, 0
		);
		byte[] result = new byte[resultLen];
		System.arraycopy(resultCL3, 0, result, 0, resultLen);

		if (lastPhase) {
			sharedSecret = result;
			return null;
		} else {
			// For multi-party agreement, the intermediate value is packaged with the same g and p
			// as a public key that can feed the next phase.
			CL3 pubKeyCL3 = CL3.dhGetPublicKeyFromComponents(
				this.params.getG().toByteArray(),
				this.params.getP().toByteArray(),
				result
			);
			return new PublicKeyDH(pubKeyCL3);
		}
	}

	// ---------------------------------------------------------------
	// Support methods
	// ---------------------------------------------------------------

	private static boolean keyParametersMatch(DHPublicKey pubKey, DHPrivateKey privKey) {
		DHParameterSpec pubKeyParms, privKeyParms;

		pubKeyParms = pubKey.getParams();
		privKeyParms = privKey.getParams();
		if (!pubKeyParms.getG().equals(privKeyParms.getG())) {
			return false;
		}
		if (!(pubKeyParms.getP().equals(privKeyParms.getP()))) {
			return false;
		}
		return true;
	}

	private static boolean keyParametersMatch(DHPrivateKey key, DHParameterSpec params) {
		DHParameterSpec privKeyParms;

		privKeyParms = key.getParams();
		if (!privKeyParms.getG().equals(params.getG())) {
			return false;
		}
		if (!(privKeyParms.getP().equals(params.getP()))) {
			return false;
		}
		return true;
	}

	/**
	 * Hands over the internal array itself and drops this object's reference, so a second call
	 * throws until another last phase runs.
	 */
	protected byte[] engineGenerateSecret() throws IllegalStateException {
		if (this.sharedSecret == null) throw new IllegalStateException();
		byte[] result = this.sharedSecret;
		this.sharedSecret = null;
		return result;
	}

	protected int engineGenerateSecret(byte[] sharedSecret, int offset) throws IllegalStateException,
			ShortBufferException {
		if (this.sharedSecret == null) throw new IllegalStateException();
		// Example: a 300-byte buffer at offset 50 leaves 250 bytes of room, so a 256-byte secret
		// throws ShortBufferException and the secret stays available.
		if (sharedSecret.length - offset < this.sharedSecret.length) throw new ShortBufferException();
		System.arraycopy(this.sharedSecret, 0, sharedSecret, offset, this.sharedSecret.length);
		int result = this.sharedSecret.length;
		this.sharedSecret = null;
		return result;
	}

	/**
	 * Tries a SecretKeyFactory for the algorithm first. If none exists or it rejects the raw
	 * bytes, the plain SecretKeySpec is returned when Util accepts the name. Otherwise
	 * NoSuchAlgorithmException is thrown and the secret is kept.
	 */
	protected SecretKey engineGenerateSecret(String algorithm) throws IllegalStateException,
			NoSuchAlgorithmException, InvalidKeyException {
		if (this.sharedSecret == null) throw new IllegalStateException();
		SecretKeySpec spec = new SecretKeySpec(this.sharedSecret, 0, this.sharedSecret.length, algorithm);
		SecretKeyFactory skf;
		try {
			skf = SecretKeyFactory.getInstance(algorithm);
			SecretKey key = skf.generateSecret(spec);
			this.sharedSecret = null;
			return key;
		} catch (NoSuchAlgorithmException e) {
			// No chance to add a new SecretKeyFactory. 
			// Just check if the algorithm is supported as a SecretKeySpec.
			if (Util.isSKSSupportedAlgorithm(algorithm)) {
			this.sharedSecret = null;
			return spec;
			}
			throw new NoSuchAlgorithmException();
		} catch (InvalidKeySpecException e) {
			// No chance to fix the key spec. 
			// Just check if the algorithm is supported as a SecretKeySpec.
		if (Util.isSKSSupportedAlgorithm(algorithm)) {
			this.sharedSecret = null;
			return spec;
		}
			throw new NoSuchAlgorithmException();
		}
	}

}
