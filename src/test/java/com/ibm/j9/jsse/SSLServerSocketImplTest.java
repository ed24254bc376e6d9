/*
 * Runs TLSv1 handshakes between a standard SSLContext client and SSLServerSocketImpl on the
 * loopback address. install builds a J9SSLContext from key and trust managers over KeyStoreTest's
 * keytool RSA store. It also builds a client context that trusts the same certificate but has no
 * key of its own. exchange puts the accepting side on a single-thread executor while the calling
 * thread drives the client. The tests vary the server's cipher suites, client authentication and
 * protocols.
 */
package com.ibm.j9.jsse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.Security;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.j9.jce.provider.J9JCEProvider;
import com.ibm.j9.jce.provider.KeyStoreTest;
import com.ibm.j9.ssl.CipherSpec;
import com.ibm.j9.ssl.J9SSLContext;

public class SSLServerSocketImplTest {

	static final String[] SUITES = { "SSL_RSA_WITH_3DES_EDE_CBC_SHA" };
	static J9SSLContext context;
	static SSLContext client;
	/**
	 * With one worker thread, only one accept runs at a time; stop interrupts that thread after
	 * the class has run.
	 */
	static ExecutorService executor = Executors.newSingleThreadExecutor();

	@BeforeClass
	public static void install() throws Exception {
		Security.insertProviderAt(new J9JCEProvider(), 1);
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(KeyStoreTest.rsaKeyStore(), KeyStoreTest.PASSWORD);
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(KeyStoreTest.rsaKeyStore());
		context = new J9SSLContext(keys.getKeyManagers(), trust.getTrustManagers(), null);
		client = SSLContext.getInstance("TLS");
		// Null key managers leave the client without a certificate, which the needClientAuth test
		// relies on.
		client.init(null, trust.getTrustManagers(), null);
	}

	@AfterClass
	public static void stop() {
		executor.shutdownNow();
	}

	static SSLServerSocketImpl serverSocket() throws IOException {
		SSLServerSocketImpl server = new SSLServerSocketImpl(0, context, CipherSpec.SUPPORTED_SPEC_IDS, 5,
				InetAddress.getLoopbackAddress());
		// The 20-second timeout bounds accept, so a failed client cannot hold the worker thread
		// forever.
		server.setSoTimeout(20000);
		server.setEnabledProtocols(new String[] { "TLSv1" });
		return server;
	}

	/** Sends a line from a TLSv1 client and returns the reply of the server, which echoes it. */
	static String exchange(final SSLServerSocketImpl server) throws Exception {
		// The server side reads one line, writes it back prefixed with "echo " and returns the
		// negotiated protocol; the accepted socket closes when the lambda ends.
		Future<String> served = executor.submit(() -> {
			try (Socket accepted = server.accept()) {
				String line = new BufferedReader(new InputStreamReader(accepted.getInputStream())).readLine();
				accepted.getOutputStream().write(("echo " + line + "\n").getBytes());
				return ((SSLSocket) accepted).getSession().getProtocol();
			}
		});
		// The port comes from getLocalPort, so the server need not listen on a fixed one.
		try (SSLSocket socket = (SSLSocket) client.getSocketFactory().createSocket("127.0.0.1", server.getLocalPort())) {
			socket.setSoTimeout(20000);
			socket.setEnabledProtocols(new String[] { "TLSv1" });
			OutputStream out = socket.getOutputStream();
			out.write("hello\n".getBytes());
			// The flush sends the line, and reading the reply then waits for the server's answer.
			out.flush();
			String reply = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
			assertEquals("TLSv1", socket.getSession().getProtocol());
			// The negotiated suite must be one the server enabled; after
			// setEnabledCipherSuites(SUITES), only SSL_RSA_WITH_3DES_EDE_CBC_SHA qualifies.
			assertTrue(socket.getSession().getCipherSuite(),
					Arrays.asList(server.getEnabledCipherSuites()).contains(socket.getSession().getCipherSuite()));
			assertEquals("TLSv1", served.get(20, TimeUnit.SECONDS));
			return reply;
		}
	}

	@Test
	public void aTlsClientExchangesDataWithTheSettingsOfTheServerSocket() throws Exception {
		try (SSLServerSocketImpl server = serverSocket()) {
			assertEquals("echo hello", exchange(server));
			// A second exchange on the same server socket shows that a change of suites between
			// accepts takes effect.
			server.setEnabledCipherSuites(SUITES);
			assertEquals("echo hello", exchange(server));
		}
	}

	@Test
	public void needClientAuthRefusesAClientWithoutACertificate() throws Exception {
		try (SSLServerSocketImpl server = serverSocket()) {
			server.setNeedClientAuth(true);
			try {
				// The handshake failure may show up on the client as IOException, or on the
				// server, through the future, as ExecutionException.
				exchange(server);
				fail();
			} catch (IOException | ExecutionException expected) {
			}
		}
	}

	@Test
	public void refusesUnsupportedSuitesAndProtocols() throws Exception {
		try (SSLServerSocketImpl server = serverSocket()) {
			// A suite the server does not support and a null array must each raise
			// IllegalArgumentException.
			for (String[] suites : new String[][] { { "TLS_AES_128_GCM_SHA256" }, null }) {
				try {
					server.setEnabledCipherSuites(suites);
					fail();
				} catch (IllegalArgumentException expected) {
				}
			}
			try {
				server.setEnabledProtocols(new String[] { "TLSv1.2" });
				fail();
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
