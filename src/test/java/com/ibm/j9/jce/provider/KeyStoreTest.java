/*
 * Round-trips keys and certificates through the provider's JCEKS key store and checks what it
 * refuses. rsaKeyStore runs the JDK keytool once to make a PKCS12 store holding an RSA key pair
 * and its self-signed certificate. It caches that store in rsa and hands the same object to every
 * caller, other test classes included. filled builds a fresh in-memory JCEKS store from it, with a
 * different password per entry, and both tests start from that store.
 */
package com.ibm.j9.jce.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.junit.BeforeClass;
import org.junit.Test;

public class KeyStoreTest {

	public static final char[] PASSWORD = "changeit".toCharArray();
	/**
	 * Built on first use by rsaKeyStore and then reused, so keytool runs at most once for this
	 * class.
	 */
	private static KeyStore rsa;

	@BeforeClass
	public static void install() {
		Security.insertProviderAt(new J9JCEProvider(), 1);
	}

	/** A PKCS12 key store made by keytool, holding alias "test": an RSA key and its certificate. */
	public static synchronized KeyStore rsaKeyStore() throws Exception {
		// Synchronized together with this null check, concurrent callers share one generated store
		// instead of each starting keytool.
		if (rsa == null) {
			File file = File.createTempFile("rsa", ".p12");
			// The temporary file is deleted at once so that keytool creates the store itself
			// rather than finding an empty file at that path.
			file.delete();
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "test", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-validity", "2",
					"-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", new String(PASSWORD))
					.inheritIO().start();
			// A nonzero keytool exit fails here, before a missing or partial file is loaded.
			assertEquals(0, keytool.waitFor());
			rsa = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(file)) {
				rsa.load(in, PASSWORD);
			}
			file.delete();
		}
		return rsa;
	}

	static KeyStore filled() throws Exception {
		KeyStore store = KeyStore.getInstance("JCEKS", "J9JCE");
		// Loading a null stream gives an empty store; KeyStore refuses setKeyEntry and
		// setCertificateEntry until load has run.
		store.load(null, null);
		Certificate[] chain = rsaKeyStore().getCertificateChain("test");
		// A secret key takes no chain, hence null; its password "one" is what the tests later pass
		// to getKey.
		store.setKeyEntry("secret", KeyGenerator.getInstance("AES", "J9JCE").generateKey(), "one".toCharArray(), null);
		store.setKeyEntry("private", rsaKeyStore().getKey("test", PASSWORD), "two".toCharArray(), chain);
		// chain[0] is the leaf certificate, the one rsaKeyStore also returns for
		// getCertificate("test").
		store.setCertificateEntry("certificate", chain[0]);
		return store;
	}

	@Test
	public void keepsKeysAndCertificatesThroughAFile() throws Exception {
		KeyStore store = filled();
		File file = File.createTempFile("store", ".jceks");
		try (FileOutputStream out = new FileOutputStream(file)) {
			store.store(out, PASSWORD);
		}
		KeyStore back = KeyStore.getInstance("JCEKS", "J9JCE");
		try (FileInputStream in = new FileInputStream(file)) {
			back.load(in, PASSWORD);
		}
		file.delete();

		// The aliases are compared as sets because aliases() promises no order.
		assertEquals(new HashSet<String>(Arrays.asList("secret", "private", "certificate")),
				new HashSet<String>(Collections.list(back.aliases())));
		SecretKey secret = (SecretKey) back.getKey("secret", "one".toCharArray());
		assertArrayEquals(store.getKey("secret", "one".toCharArray()).getEncoded(), secret.getEncoded());
		SecretKeyTest.assertCiphers(secret);
		PrivateKey privateKey = (PrivateKey) rsaKeyStore().getKey("test", PASSWORD);
		// rsaKeyStore returns the cached store, so this is the very key that filled stored under
		// "private".
		assertEquals(privateKey, back.getKey("private", "two".toCharArray()));
		assertArrayEquals(rsaKeyStore().getCertificateChain("test"), back.getCertificateChain("private"));
		assertEquals(rsaKeyStore().getCertificate("test"), back.getCertificate("certificate"));
		assertTrue(back.isCertificateEntry("certificate"));
		assertTrue(back.isKeyEntry("private"));
	}

	@Test
	public void refusesAWrongPassword() throws Exception {
		KeyStore store = filled();
		try {
			// The entry exists and is a key entry, so only the wrong password, "three" instead of
			// "two", can make this fail.
			store.getKey("private", "three".toCharArray());
			fail("a wrong key password");
		} catch (UnrecoverableKeyException expected) {
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		store.store(out, PASSWORD);
		try {
			// KeyStore.load reports a failed integrity check, here caused by the wrong store
			// password, as IOException.
			KeyStore.getInstance("JCEKS", "J9JCE").load(new ByteArrayInputStream(out.toByteArray()), "other".toCharArray());
			fail("a wrong store password");
		} catch (IOException expected) {
		}
		try {
			store.setCertificateEntry("private", store.getCertificate("certificate"));
			fail("a certificate over a key entry");
		} catch (KeyStoreException expected) {
		}
	}
}
