/*
 * Checks the provider's AlgorithmParameters for block-cipher IVs and for Diffie-Hellman groups,
 * and checks its DH parameter generator. IV parameters must survive the ASN.1 and RAW encodings
 * and be readable by SunJCE. DH parameters are encoded for SunJCE, re-encoded by it and decoded
 * back, and must keep P, G and L.
 */
package com.ibm.j9.jce.provider;

import static com.ibm.j9.jce.provider.BlockCipherTest.ALGORITHMS;
import static com.ibm.j9.jce.provider.BlockCipherTest.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.InvalidParameterException;
import java.security.Security;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.IvParameterSpec;

import org.junit.BeforeClass;
import org.junit.Test;

public class ParametersTest {

	@BeforeClass
	public static void install() {
		Security.insertProviderAt(new J9JCEProvider(), 1);
	}

	@Test
	public void ivParametersComeBackFromEveryForm() throws Exception {
		for (int a = 0; a < ALGORITHMS.length; a++) {
			// Index 0 of ALGORITHMS gets a 16-byte IV and every other index gets 8 bytes, so the
			// entry at index 0 must be the algorithm taking a 16-byte IV.
			byte[] iv = bytes(a == 0 ? 16 : 8, a);
			AlgorithmParameters parameters = AlgorithmParameters.getInstance(ALGORITHMS[a], "J9JCE");
			parameters.init(new IvParameterSpec(iv));
			// getEncoded with no format gives the primary ASN.1 encoding, while "RAW" must return
			// the IV bytes alone.
			byte[] asn1 = parameters.getEncoded();
			assertArrayEquals(iv, parameters.getEncoded("RAW"));

			AlgorithmParameters jdk = AlgorithmParameters.getInstance(ALGORITHMS[a], "SunJCE");
			jdk.init(asn1);
			assertArrayEquals(iv, jdk.getParameterSpec(IvParameterSpec.class).getIV());

			for (String format : new String[] { "ASN.1", "RAW" }) {
				AlgorithmParameters decoded = AlgorithmParameters.getInstance(ALGORITHMS[a], "J9JCE");
				// Each format is decoded by a fresh object, because an AlgorithmParameters can be
				// initialized only once.
				decoded.init(format.equals("RAW") ? iv : asn1, format);
				assertArrayEquals(format, iv, decoded.getParameterSpec(IvParameterSpec.class).getIV());
			}
		}
	}

	@Test
	public void anEmptyIvIsRefused() throws Exception {
		try {
			// A zero-length IV is refused in both forms: as a spec with
			// InvalidParameterSpecException, and as RAW bytes, where init reports IOException.
			AlgorithmParameters.getInstance("AES", "J9JCE").init(new IvParameterSpec(new byte[0]));
			fail();
		} catch (InvalidParameterSpecException expected) {
		}
		try {
			AlgorithmParameters.getInstance("AES", "J9JCE").init(new byte[0], "RAW");
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void dhParametersAreGeneratedAndEncodedForTheJdk() throws Exception {
		AlgorithmParameterGenerator generator = AlgorithmParameterGenerator.getInstance("DH", "J9JCE");
		DHParameterSpec spec = generator.generateParameters().getParameterSpec(DHParameterSpec.class);
		// Without init, the generator must default to a 2048-bit prime and a private value length
		// of 512 bits.
		assertEquals(2048, spec.getP().bitLength());
		assertEquals(512, spec.getL());

		// L is set to 160 so that the round trip shows a non-default length is kept by both
		// encoders.
		spec = new DHParameterSpec(spec.getP(), spec.getG(), 160);
		AlgorithmParameters parameters = AlgorithmParameters.getInstance("DH", "J9JCE");
		parameters.init(spec);
		AlgorithmParameters jdk = AlgorithmParameters.getInstance("DH", "SunJCE");
		jdk.init(parameters.getEncoded());
		AlgorithmParameters decoded = AlgorithmParameters.getInstance("DH", "J9JCE");
		decoded.init(jdk.getEncoded());
		for (AlgorithmParameters each : new AlgorithmParameters[] { jdk, decoded }) {
			DHParameterSpec back = each.getParameterSpec(DHParameterSpec.class);
			assertEquals(spec.getP(), back.getP());
			assertEquals(spec.getG(), back.getG());
			assertEquals(160, back.getL());
		}
		// This is a Fermat check: for prime P and G not divisible by P, G^(P−1) mod P is 1, so any
		// other result would show that P is not prime.
		assertEquals(BigInteger.ONE, spec.getG().modPow(spec.getP().subtract(BigInteger.ONE), spec.getP()));
	}

	@Test
	public void dhSizesMustBeMultiplesOf64FromTheMinimum() throws Exception {
		// 520 is not a multiple of 64 (8 × 64 = 512), while 448 is one (7 × 64), so its refusal
		// can only come from a lower bound on the size.
		for (int size : new int[] { 520, 448 }) {
			try {
				AlgorithmParameterGenerator.getInstance("DH", "J9JCE").init(size);
				fail(String.valueOf(size));
			} catch (InvalidParameterException expected) {
			}
		}
	}
}
