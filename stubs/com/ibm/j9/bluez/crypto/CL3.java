/*
 * Stands in for the native crypto library (CL3) that is not in this repository: RSA and
 * Diffie-Hellman key handles, Blowfish and MD5.
 */
package com.ibm.j9.bluez.crypto;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.GeneralSecurityException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

import org.bouncycastle.crypto.generators.DHParametersGenerator;
import org.bouncycastle.crypto.params.DHParameters;

/**
 * A key handle: an RSA key, or Diffie-Hellman P and G with whichever of X and Y are known. Byte
 * arrays going in are read as unsigned; byte arrays coming out are two's complement.
 */
public final class CL3 implements Serializable {

	private static final long serialVersionUID = 1L;

	final Key rsa;
	private final BigInteger p, g, x, y;

	private CL3(Key rsa, BigInteger p, BigInteger g, BigInteger x, BigInteger y) {
		this.rsa = rsa;
		this.p = p;
		this.g = g;
		this.x = x;
		this.y = y;
	}

	private static BigInteger num(byte[] b) {
		return new BigInteger(1, b);
	}

	/**
	 * Imports an RSA key: type 3 is an X.509 public key, 2 a PKCS#8 private key.
	 */
	public static CL3 importKey(int type, byte[] bytes, int off, int len) {
		byte[] enc = Arrays.copyOfRange(bytes, off, off + len);
		try {
			KeyFactory f = KeyFactory.getInstance("RSA", "SunRsaSign"); //$NON-NLS-1$ //$NON-NLS-2$
			if (type == 3) {
				return new CL3(f.generatePublic(new X509EncodedKeySpec(enc)), null, null, null, null);
			}
			if (type == 2) {
				return new CL3(f.generatePrivate(new PKCS8EncodedKeySpec(enc)), null, null, null, null);
			}
		} catch (GeneralSecurityException e) {
			throw new CL3Exception(e);
		}
		throw new CL3Exception("unknown key type " + type); //$NON-NLS-1$
	}

	/**
	 * The RSA modulus length in bytes.
	 */
	public static int getSize(CL3 handle) {
		return (((RSAKey) handle.rsa).getModulus().bitLength() + 7) / 8;
	}

	public static CL3Key blowfishKey(byte[] key, int off, int len) {
		return new CL3Key("Blowfish", key, off, len, 8); //$NON-NLS-1$
	}

	/**
	 * opMode 0 encrypts, 1 decrypts; ECB when iv is null, else CBC that updates iv.
	 */
	public static void blowfish(CL3Key key, int opMode, byte[] iv, int ivOff, byte[] in, int inOff, byte[] out, int outOff, int len) {
		CL3Key.crypt(key, opMode, iv, ivOff, in, inOff, out, outOff, len);
	}

	/**
	 * One-shot MD5 of in, written to out; the state argument is not used.
	 */
	public static void md5(CL3State state, byte[] in, int off, int len, byte[] out, int outOff) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5", "SUN"); //$NON-NLS-1$ //$NON-NLS-2$
			md.update(in, off, len);
			md.digest(out, outOff, 16);
		} catch (GeneralSecurityException e) {
			throw new CL3Exception(e);
		}
	}

	/**
	 * New Diffie-Hellman parameters with a prime of the given size; random may be null. SunJCE
	 * makes the sizes it knows, Bouncy Castle the others.
	 */
	public static CL3 dhParamGen(int bits, SecureRandom random) {
		try {
			AlgorithmParameterGenerator gen = AlgorithmParameterGenerator.getInstance("DH", "SunJCE"); //$NON-NLS-1$ //$NON-NLS-2$
			try {
				gen.init(bits, random);
			} catch (InvalidParameterException e) {
				DHParametersGenerator bc = new DHParametersGenerator();
				bc.init(bits, 80, random == null ? new SecureRandom() : random);
				DHParameters d = bc.generateParameters();
				return new CL3(null, d.getP(), d.getG(), null, null);
			}
			DHParameterSpec s = gen.generateParameters().getParameterSpec(DHParameterSpec.class);
			return new CL3(null, s.getP(), s.getG(), null, null);
		} catch (GeneralSecurityException e) {
			throw new CL3Exception(e);
		}
	}

	public static CL3 dhImportParams(byte[] p, byte[] g) {
		return new CL3(null, num(p), num(g), null, null);
	}

	/**
	 * A new key pair for params, or, when params is null, for a prime of primeSize bits (-1, -2
	 * and -3 mean 512, 1024 and 2048). X has exponentBits bits, at most those of P, and
	 * 1 &lt; X &lt; P-1.
	 */
	public static CL3 dhKeyGen(CL3 params, int primeSize, int exponentBits, SecureRandom random) {
		if (random == null) {
			random = new SecureRandom();
		}
		BigInteger p, g, x;
		if (params != null) {
			p = params.p;
			g = params.g;
		} else {
			int bits = primeSize == -1 ? 512 : primeSize == -2 ? 1024 : primeSize == -3 ? 2048 : primeSize;
			try {
				// SunJCE has ready-made groups for the common sizes; dhParamGen makes the others.
				KeyPairGenerator kpg = KeyPairGenerator.getInstance("DH", "SunJCE"); //$NON-NLS-1$ //$NON-NLS-2$
				kpg.initialize(bits, random);
				DHParameterSpec s = ((DHPublicKey) kpg.generateKeyPair().getPublic()).getParams();
				p = s.getP();
				g = s.getG();
			} catch (InvalidParameterException e) {
				CL3 s = dhParamGen(bits, random);
				p = s.p;
				g = s.g;
			} catch (GeneralSecurityException e) {
				throw new CL3Exception(e);
			}
		}
		int pBits = p.bitLength();
		int b = Math.min(Math.max(exponentBits, 2), pBits);
		do {
			x = new BigInteger(b, random);
			if (b < pBits) {
				x = x.setBit(b - 1);
			}
		} while (x.compareTo(BigInteger.ONE) <= 0 || x.compareTo(p.subtract(BigInteger.ONE)) >= 0);
		return new CL3(null, p, g, x, g.modPow(x, p));
	}

	public static CL3 dhGetPrivateKeyFromComponents(byte[] g, byte[] p, byte[] x) {
		return new CL3(null, num(p), num(g), num(x), null);
	}

	public static CL3 dhGetPublicKeyFromComponents(byte[] g, byte[] p, byte[] y) {
		return new CL3(null, num(p), num(g), null, num(y));
	}

	public static byte[] dhGetModulus(CL3 handle) {
		return handle.p.toByteArray();
	}

	public static byte[] dhGetBaseGenerator(CL3 handle) {
		return handle.g.toByteArray();
	}

	public static byte[] dhGetPrivateKey(CL3 handle) {
		return handle.x.toByteArray();
	}

	public static byte[] dhGetPublicKey(CL3 handle) {
		return handle.y.toByteArray();
	}

	/**
	 * Writes peerY^X mod P, left-padded with zeros to the byte length of P, and returns that length.
	 */
	public static int dh(CL3 handle, byte[] peerY, int off, int len, byte[] out, int outOff) {
		int n = (handle.p.bitLength() + 7) / 8;
		byte[] s = num(Arrays.copyOfRange(peerY, off, off + len)).modPow(handle.x, handle.p).toByteArray();
		int sLen = Math.min(s.length, n);
		Arrays.fill(out, outOff, outOff + n - sLen, (byte) 0);
		System.arraycopy(s, s.length - sLen, out, outOff + n - sLen, sLen);
		return n;
	}
}
