/*
 * Checks this provider's Diffie-Hellman key pair generator, key factory and key agreement against
 * each other and against SunJCE. One 512-bit parameter set is generated once in install and shared
 * by every test, so key pairs from pair(params) work together. The tests cover key conversion
 * through every spec and encoding, refusal of mismatched specs and parameters, two-party secrets
 * matching SunJCE's, output at a buffer offset and as a MAC key, and a three-party round.
 */
package com.ibm.j9.jce.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPrivateKeySpec;
import javax.crypto.spec.DHPublicKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

public class DHTest {

	static DHParameterSpec params;
	static KeyFactory factory;

	@BeforeClass
	public static void install() throws Exception {
		Security.insertProviderAt(new J9JCEProvider(), 1);
		KeyPairGenerator generator = KeyPairGenerator.getInstance("DH", "J9JCE");
		// 512 bits keeps generation quick; only the parameters of the resulting pair are kept.
		generator.initialize(512);
		params = ((DHPublicKey) generator.generateKeyPair().getPublic()).getParams();
		factory = KeyFactory.getInstance("DH", "J9JCE");
	}

	/**
	 * Each call gives a fresh pair over the given parameters: with params for keys that work
	 * together, and with other parameters to make a mismatch.
	 */
	static KeyPair pair(DHParameterSpec spec) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("DH", "J9JCE");
		generator.initialize(spec);
		return generator.generateKeyPair();
	}

	/**
	 * Compares P, G and the key value (Y for a public key, X for a private one) through interface
	 * getters only, so keys from either provider can be compared.
	 */
	static void assertSameValues(Key expected, Key actual) {
		DHParameterSpec expectedParams = expected instanceof DHPublicKey ? ((DHPublicKey) expected).getParams()
				: ((DHPrivateKey) expected).getParams();
		DHParameterSpec actualParams = actual instanceof DHPublicKey ? ((DHPublicKey) actual).getParams()
				: ((DHPrivateKey) actual).getParams();
		assertEquals(expectedParams.getP(), actualParams.getP());
		assertEquals(expectedParams.getG(), actualParams.getG());
		assertEquals(expected instanceof DHPublicKey ? ((DHPublicKey) expected).getY() : ((DHPrivateKey) expected).getX(),
				actual instanceof DHPublicKey ? ((DHPublicKey) actual).getY() : ((DHPrivateKey) actual).getX());
	}

	@Test
	public void keysSurviveEveryConversion() throws Exception {
		KeyPair pair = pair(params);
		DHPublicKey publicKey = (DHPublicKey) pair.getPublic();
		DHPrivateKey privateKey = (DHPrivateKey) pair.getPrivate();
		assertEquals(params.getP(), publicKey.getParams().getP());
		// Y must equal G^X mod P, which ties the public value to the private one.
		assertEquals(publicKey.getY(), params.getG().modPow(privateKey.getX(), params.getP()));

		// Each round trip goes key, getKeySpec, generatePublic and must keep P, G and Y unchanged.
		for (Class<? extends KeySpec> spec : new Class[] { DHPublicKeySpec.class, X509EncodedKeySpec.class }) {
			assertSameValues(publicKey, factory.generatePublic(factory.getKeySpec(publicKey, spec)));
		}
		for (Class<? extends KeySpec> spec : new Class[] { DHPrivateKeySpec.class, PKCS8EncodedKeySpec.class }) {
			assertSameValues(privateKey, factory.generatePrivate(factory.getKeySpec(privateKey, spec)));
		}
		KeyPairGenerator jdkGenerator = KeyPairGenerator.getInstance("DH", "SunJCE");
		jdkGenerator.initialize(params);
		KeyPair jdk = jdkGenerator.generateKeyPair();
		// translateKey must turn SunJCE's keys into keys with the same values.
		assertSameValues(jdk.getPublic(), factory.translateKey(jdk.getPublic()));
		assertSameValues(jdk.getPrivate(), factory.translateKey(jdk.getPrivate()));

		// The encodings are the standard ones, read by either provider.
		KeyFactory jdkFactory = KeyFactory.getInstance("DH", "SunJCE");
		assertSameValues(jdk.getPublic(), factory.generatePublic(new X509EncodedKeySpec(jdk.getPublic().getEncoded())));
		assertSameValues(jdk.getPrivate(), factory.generatePrivate(new PKCS8EncodedKeySpec(jdk.getPrivate().getEncoded())));
		assertSameValues(publicKey, jdkFactory.generatePublic(new X509EncodedKeySpec(publicKey.getEncoded())));
		assertSameValues(privateKey, jdkFactory.generatePrivate(new PKCS8EncodedKeySpec(privateKey.getEncoded())));
		// Without a size, the generator makes 2048-bit keys.
		assertEquals(2048, ((DHPublicKey) KeyPairGenerator.getInstance("DH", "J9JCE").generateKeyPair().getPublic())
				.getParams().getP().bitLength());
	}

	@Test
	public void unsupportedSpecsAreRefused() throws Exception {
		KeyPair pair = pair(params);
		// Each spec is offered to the wrong method: the PKCS8 private encoding to generatePublic
		// and the X.509 public encoding to generatePrivate.
		KeySpec[] specs = { new PKCS8EncodedKeySpec(pair.getPrivate().getEncoded()),
				new X509EncodedKeySpec(pair.getPublic().getEncoded()) };
		for (int i = 0; i < specs.length; i++) {
			try {
				if (i == 0) {
					factory.generatePublic(specs[i]);
				} else {
					factory.generatePrivate(specs[i]);
				}
				fail(specs[i].getClass().getName());
			} catch (InvalidKeySpecException expected) {
			}
		}
		try {
			// A public key must not yield a private key spec.
			factory.getKeySpec(pair.getPublic(), DHPrivateKeySpec.class);
			fail();
		} catch (InvalidKeySpecException expected) {
		}
	}

	/**
	 * Two-party agreement in a single phase: init with one's own private key, then doPhase with
	 * the other party's public key as the last phase.
	 */
	static byte[] agree(PrivateKey own, PublicKey other) throws Exception {
		KeyAgreement agreement = KeyAgreement.getInstance("DH", "J9JCE");
		agreement.init(own);
		agreement.doPhase(other, true);
		return agreement.generateSecret();
	}

	@Test
	public void twoPartiesShareTheJdksSecret() throws Exception {
		KeyPair alice = pair(params);
		KeyPair bob = pair(params);
		byte[] secret = agree(alice.getPrivate(), bob.getPublic());
		// Both directions must reach the same secret, G^(ab) mod P.
		assertArrayEquals(secret, agree(bob.getPrivate(), alice.getPublic()));

		KeyFactory jdkFactory = KeyFactory.getInstance("DH", "SunJCE");
		KeyAgreement jdk = KeyAgreement.getInstance("DH", "SunJCE");
		// SunJCE is given the same X, Y, P and G rebuilt from specs, so it computes the secret on
		// its own from identical values.
		jdk.init(jdkFactory.generatePrivate(new DHPrivateKeySpec(((DHPrivateKey) alice.getPrivate()).getX(),
				params.getP(), params.getG())));
		jdk.doPhase(jdkFactory.generatePublic(new DHPublicKeySpec(((DHPublicKey) bob.getPublic()).getY(),
				params.getP(), params.getG())), true);
		assertArrayEquals(jdk.generateSecret(), secret);

		KeyAgreement agreement = KeyAgreement.getInstance("DH", "J9JCE");
		agreement.init(bob.getPrivate());
		agreement.doPhase(alice.getPublic(), true);
		// Three spare bytes in front check that generateSecret writes at the given offset and
		// returns the number of bytes written.
		byte[] buffer = new byte[secret.length + 3];
		assertEquals(secret.length, agreement.generateSecret(buffer, 3));
		assertArrayEquals(secret, Arrays.copyOfRange(buffer, 3, buffer.length));

		// generateSecret resets the agreement, so init and doPhase run again before the next
		// secret.
		agreement.init(bob.getPrivate());
		agreement.doPhase(alice.getPublic(), true);
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(agreement.generateSecret("HmacSHA1"));
		// An HmacSHA1 tag is 20 bytes; getting one shows the secret returned as an HmacSHA1 key
		// was accepted.
		assertEquals(20, mac.doFinal(secret).length);
	}

	@Test
	public void threePartiesShareOneSecret() throws Exception {
		KeyPair[] parties = { pair(params), pair(params), pair(params) };
		KeyAgreement[] agreements = new KeyAgreement[3];
		Key[] intermediates = new Key[3];
		for (int i = 0; i < 3; i++) {
			agreements[i] = KeyAgreement.getInstance("DH", "J9JCE");
			agreements[i].init(parties[i].getPrivate());
			// Party i runs a phase, not the last, with party i+1's public key, which gives an
			// intermediate key equal to G^(x_i·x_(i+1)).
			intermediates[i] = agreements[i].doPhase(parties[(i + 1) % 3].getPublic(), false);
		}
		byte[][] secrets = new byte[3][];
		for (int i = 0; i < 3; i++) {
			// Party i finishes with party i+1's intermediate, G^(x_(i+1)·x_(i+2)), raised to x_i,
			// so each of the three reaches G^(x0·x1·x2).
			agreements[i].doPhase(intermediates[(i + 1) % 3], true);
			secrets[i] = agreements[i].generateSecret();
		}
		assertArrayEquals(secrets[0], secrets[1]);
		assertArrayEquals(secrets[0], secrets[2]);
	}

	@Test
	public void keysWithOtherParametersAreRefused() throws Exception {
		// Same P with G plus one, so keys made from these parameters do not share parameters with
		// params.
		DHParameterSpec other = new DHParameterSpec(params.getP(), params.getG().add(BigInteger.ONE));
		KeyPair pair = pair(params);
		try {
			agree(pair.getPrivate(), pair(other).getPublic());
			fail("a peer key with other parameters");
		} catch (InvalidKeyException expected) {
		}
		try {
			// An init whose parameters differ from the private key's own must be refused.
			KeyAgreement.getInstance("DH", "J9JCE").init(pair.getPrivate(), other);
			fail("parameters other than the key's");
		} catch (InvalidKeyException expected) {
		}
	}
}
