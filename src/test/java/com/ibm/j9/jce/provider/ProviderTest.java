/*
 * Checks that every service the provider registers can be created through its JCA engine class,
 * and that unsupported ciphers are refused.
 */
package com.ibm.j9.jce.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

import javax.crypto.Cipher;

import org.junit.BeforeClass;
import org.junit.Test;

public class ProviderTest {

	@BeforeClass
	public static void install() {
		Security.insertProviderAt(new J9JCEProvider(), 1);
	}

	@Test
	public void everyRegisteredServiceLoadsThroughTheJcaApi() throws Exception {
		Provider provider = Security.getProvider("J9JCE");
		for (Provider.Service service : provider.getServices()) {
			String type = service.getType();
			// Because && binds tighter than ||, KeyStore, KeyFactory, KeyPairGenerator and the
			// types starting with "Algorithm" map to java.security. Everything else, KeyAgreement
			// and KeyGenerator included, maps to javax.crypto, so a service of any other
			// java.security type would end in ClassNotFoundException.
			String api = (type.startsWith("Key") && !type.equals("KeyAgreement") && !type.equals("KeyGenerator")
					|| type.startsWith("Algorithm") ? "java.security." : "javax.crypto.") + type;
			// Reflection calls the static getInstance(String algorithm, String provider) of that
			// engine class.
			Object engine = Class.forName(api).getMethod("getInstance", String.class, String.class)
					.invoke(null, service.getAlgorithm(), "J9JCE");
			assertEquals(type + "." + service.getAlgorithm(), provider,
					engine.getClass().getMethod("getProvider").invoke(engine));
		}
		assertEquals(provider, javax.crypto.KeyAgreement.getInstance("DH", "J9JCE").getProvider());
	}

	@Test
	public void anUnknownAlgorithmIsRefused() throws Exception {
		try {
			Cipher.getInstance("RC4", "J9JCE");
			fail();
		} catch (NoSuchAlgorithmException expected) {
		}
		try {
			// The GCM mode is not offered, so this transformation must be refused.
			Cipher.getInstance("AES/GCM/NoPadding", "J9JCE");
			fail();
		} catch (NoSuchAlgorithmException expected) {
		}
	}
}
