/*
 * Stands in for a part of the SSL engine that is not in this repository: the context of a server
 * socket. It hands the protocol to the JDK's JSSE (provider SunJSSE).
 */
package com.ibm.j9.ssl;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class J9SSLContext {

	private final SSLSocketFactory factory;
	private boolean sessionCreationEnabled = true;

	public J9SSLContext(KeyManager[] keyManagers, TrustManager[] trustManagers,
			SecureRandom random) throws GeneralSecurityException {
		SSLContext context = SSLContext.getInstance("TLS", "SunJSSE"); //$NON-NLS-1$ //$NON-NLS-2$
		context.init(keyManagers, trustManagers, random);
		factory = context.getSocketFactory();
	}

	public boolean getSessionCreationEnabled() {
		return sessionCreationEnabled;
	}

	public void setEnableSessionCreation(boolean enableSessionCreation) {
		sessionCreationEnabled = enableSessionCreation;
	}

	/**
	 * Layers the server side of SSL over an accepted socket; closing the result closes it.
	 */
	public SSLSocket createSocket(Socket accepted) throws IOException {
		return (SSLSocket) factory.createSocket(accepted, null, true);
	}
}
