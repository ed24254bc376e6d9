/*
 * Converts Diffie-Hellman keys between JCE key specs and the CL3-backed PrivateKeyDH and
 * PublicKeyDH. Component specs pass G, P and X or Y straight to the CL3 import calls. PKCS#8 and
 * X.509 encodings are first decoded by ASN1Decoder into nested Object arrays, and P, G and the key
 * value are taken from those arrays. engineGetKeySpec maps the other way, using a key's getters or
 * getEncoded. engineTranslateKey re-imports any DH key's components.
 */
package com.ibm.j9.jce.provider;

import com.ibm.j9.bluez.crypto.CL3;
import com.ibm.j9.bluez.crypto.CL3Exception;
import com.ibm.oti.util.ASN1Decoder;
import com.ibm.oti.util.ASN1Decoder.BitString;
import com.ibm.oti.util.ASN1Exception;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPrivateKeySpec;
import javax.crypto.spec.DHPublicKeySpec;

public final class KeyFactoryDH extends KeyFactorySpi {

	protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
		if (keySpec instanceof DHPrivateKeySpec) {
			DHPrivateKeySpec spec = (DHPrivateKeySpec) keySpec;
			// Argument order is G, P, then X, not the spec's X, P, G order. toByteArray gives
			// two's-complement bytes, so a value whose top bit is set carries an extra leading
			// zero byte.
			CL3 dhPrivateKey = CL3.dhGetPrivateKeyFromComponents(
				spec.getG().toByteArray(), 
				spec.getP().toByteArray(), 
				spec.getX().toByteArray());
			return new PrivateKeyDH(dhPrivateKey);
		}
		else
		if (keySpec instanceof PKCS8EncodedKeySpec) {
			PKCS8EncodedKeySpec spec = (PKCS8EncodedKeySpec) keySpec;
			byte[] keyEncoding = spec.getEncoded();
			try {
				return dhPrivateKeyFromPKCS8(keyEncoding);
			}
			catch (RuntimeException e) {
				throw new InvalidKeySpecException();
			}
		}
		else
			throw new InvalidKeySpecException();
	}

	/**
	 * Reads PrivateKeyInfo as [version, [oid, [P, G, ...]], key octets]. Only P, G and the key
	 * octets are used.
	 */
	private PrivateKey dhPrivateKeyFromPKCS8(byte[] keyEncoding) throws InvalidKeySpecException {
		Object[] privateKeyInfo;
		try {
			privateKeyInfo = (Object[]) ASN1Decoder.getDecoded(keyEncoding);
		}
		catch (ASN1Exception e) {
			throw new InvalidKeySpecException();
		}
		Object[] privateKeyAlgorithm = (Object[])privateKeyInfo[1];
		Object[] parameters = (Object[]) privateKeyAlgorithm[1];
		BigInteger P = (BigInteger) parameters[0];
		BigInteger G = (BigInteger) parameters[1];
		// The key octets hold X as a DER INTEGER.
		byte[] privateKeyBytes;
		try {
			privateKeyBytes = ((BigInteger) ASN1Decoder.getDecoded((byte[]) privateKeyInfo[2])).toByteArray();
		}
		catch (ASN1Exception e) {
			throw new InvalidKeySpecException();
		}
		CL3 dhPrivateKey = CL3.dhGetPrivateKeyFromComponents(G.toByteArray(), P.toByteArray(), privateKeyBytes);
		return new PrivateKeyDH(dhPrivateKey);	
	}

	protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
		try {
			if (keySpec instanceof DHPublicKeySpec) {
				DHPublicKeySpec spec = (DHPublicKeySpec) keySpec;
				CL3 dhPublicKey = CL3.dhGetPublicKeyFromComponents(spec.getG().toByteArray(), spec.getP().toByteArray(), spec.getY().toByteArray());
				return new PublicKeyDH(dhPublicKey);
			}
			else
			if (keySpec instanceof X509EncodedKeySpec) {
				byte[] keyEncoding = ((X509EncodedKeySpec) keySpec).getEncoded();
				try {
					return dhPublicKeyFromSPKI(keyEncoding);
				}
				catch (RuntimeException e) {
					throw new InvalidKeySpecException();
				}
			}
			else
				throw new InvalidKeySpecException();
		}
		catch (CL3Exception e) {
			// A CL3Exception or ASN1Exception raised in either branch becomes an
			// InvalidKeySpecException that keeps the original message.
			throw new InvalidKeySpecException(e.getMessage());
		}
		catch (ASN1Exception e) {
			throw new InvalidKeySpecException(e.getMessage());
		}
	}
	
	/**
	 * Expects SubjectPublicKeyInfo as [[oid, [P, G, ...]], BIT STRING]; the BIT STRING data holds
	 * the public value Y as a DER INTEGER.
	 */
	private PublicKey dhPublicKeyFromSPKI(byte[] keyEncoding) throws ASN1Exception {
		Object[] subjectPublicKeyInfo = (Object[]) ASN1Decoder.getDecoded(keyEncoding);
		Object[] spkiAlgorithm = (Object[]) subjectPublicKeyInfo[0];
		Object[] parameters = (Object[]) spkiAlgorithm[1];
		BigInteger P = (BigInteger) parameters[0];
		BigInteger G = (BigInteger) parameters[1];
		byte[] spkiPublicKey = ((BigInteger) ASN1Decoder.getDecoded(((BitString) subjectPublicKeyInfo[1]).data)).toByteArray();
		CL3 dhPublicKey = CL3.dhGetPublicKeyFromComponents(G.toByteArray(), P.toByteArray(), spkiPublicKey);
		return new PublicKeyDH(dhPublicKey);
	}

	protected KeySpec engineGetKeySpec(Key key, Class keySpec) throws InvalidKeySpecException {
		if (key instanceof DHPublicKey) {
			// Only identity with the requested class is tested, so subclasses of the spec are
			// rejected.
			if (keySpec == DHPublicKeySpec.class) {
				DHPublicKey pubKey = (DHPublicKey) key;
				DHParameterSpec params = pubKey.getParams();
				return new DHPublicKeySpec(
						pubKey.getY(), 
						params.getP(), 
						params.getG());
			}
			else
			if (keySpec == X509EncodedKeySpec.class) {
				DHPublicKey pubKey = (DHPublicKey) key;
				return new X509EncodedKeySpec(pubKey.getEncoded());
			}
			else
				throw new InvalidKeySpecException();
		}
		else
		if (key instanceof DHPrivateKey) {
			if (keySpec == DHPrivateKeySpec.class) {
				DHPrivateKey privKey = (DHPrivateKey) key;
				DHParameterSpec params = privKey.getParams();
				return new DHPrivateKeySpec(
						privKey.getX(),
						params.getP(),
						params.getG());
			}
			else
			if (keySpec == PKCS8EncodedKeySpec.class) {
				DHPrivateKey privKey = (DHPrivateKey) key;
				return new PKCS8EncodedKeySpec(privKey.getEncoded());
			}
			else
				throw new InvalidKeySpecException();
		}
		else
			throw new InvalidKeySpecException();
	}

	/**
	 * Rebuilds any DHPublicKey or DHPrivateKey, whatever class implements it, into this provider's
	 * classes by re-importing G, P and Y or X.
	 */
	protected Key engineTranslateKey(Key key) throws InvalidKeyException {
		try {
			if (key instanceof DHPublicKey) {
				DHPublicKey pubKey = (DHPublicKey) key;
				DHParameterSpec params = pubKey.getParams();
				CL3 pubKeyCL3 = CL3.dhGetPublicKeyFromComponents(
					params.getG().toByteArray(),
					params.getP().toByteArray(),
					pubKey.getY().toByteArray());
				return new PublicKeyDH(pubKeyCL3);
			}
			else
			if (key instanceof DHPrivateKey) {
				DHPrivateKey privKey = (DHPrivateKey) key;
				DHParameterSpec params = privKey.getParams();
				CL3 privKeyCL3 = CL3.dhGetPrivateKeyFromComponents(
					params.getG().toByteArray(),
					params.getP().toByteArray(),
					privKey.getX().toByteArray());
				return new PrivateKeyDH(privKeyCL3);
			}
		}
		catch (CL3Exception e) {
			throw new InvalidKeyException(e.getMessage());
		}
		// Reached for any key that implements neither DH interface.
		throw new InvalidKeyException();
	}
}
