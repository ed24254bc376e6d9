/*
 * Wraps an SSLSocket that the server socket's context creates over an accepted plain socket. The
 * constructor copies the server socket's client mode, cipher suites, protocols, client
 * authentication and session creation settings onto it. Every other method shown forwards to that
 * inner socket, so streams, handshake, session, closing and later setting changes all act on it.
 */
package com.ibm.j9.jsse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * The SSL side of a connection accepted by an SSLServerSocketImpl, set up as
 * that server socket is.
 */
public class SSLSocketImpl extends SSLSocket {
	/**
	 * The socket that does all the work; it is set once in the constructor and never replaced.
	 */
	private final SSLSocket ssl;

	public SSLSocketImpl(Socket baseSocket, SSLServerSocketImpl serverSocket)
			throws IOException {
		super();
		ssl = serverSocket.context.createSocket(baseSocket);
		// Client mode has to be set on the inner socket before its first handshake, which is why
		// the settings are copied right after it is created.
		ssl.setUseClientMode(serverSocket.getUseClientMode());
		ssl.setEnabledCipherSuites(serverSocket.getEnabledCipherSuites());
		ssl.setEnabledProtocols(serverSocket.getEnabledProtocols());
		// Need and want are set one or the other, because on an SSLSocket each call replaces the
		// other flag; calling setWantClientAuth after setNeedClientAuth(true) would clear the
		// need.
		if (serverSocket.getNeedClientAuth()) {
			ssl.setNeedClientAuth(true);
		} else {
			ssl.setWantClientAuth(serverSocket.getWantClientAuth());
		}
		ssl.setEnableSessionCreation(serverSocket.getEnableSessionCreation());
	}

	public InputStream getInputStream() throws IOException {
		return ssl.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		return ssl.getOutputStream();
	}

	public void close() throws IOException {
		ssl.close();
	}

	public boolean isClosed() {
		return ssl.isClosed();
	}

	public boolean isConnected() {
		return ssl.isConnected();
	}

	public InetAddress getInetAddress() {
		return ssl.getInetAddress();
	}

	public int getPort() {
		return ssl.getPort();
	}

	public InetAddress getLocalAddress() {
		return ssl.getLocalAddress();
	}

	public int getLocalPort() {
		return ssl.getLocalPort();
	}

	public int getSoTimeout() throws SocketException {
		return ssl.getSoTimeout();
	}

	public void setSoTimeout(int timeout) throws SocketException {
		ssl.setSoTimeout(timeout);
	}

	/**
	 * On an SSLSocket, getSession starts the initial handshake if none has happened yet and blocks
	 * until it ends.
	 */
	public SSLSession getSession() {
		return ssl.getSession();
	}

	public void startHandshake() throws IOException {
		ssl.startHandshake();
	}

	public void addHandshakeCompletedListener(HandshakeCompletedListener listener) {
		ssl.addHandshakeCompletedListener(listener);
	}

	public void removeHandshakeCompletedListener(HandshakeCompletedListener listener) {
		ssl.removeHandshakeCompletedListener(listener);
	}

	public String[] getSupportedCipherSuites() {
		return ssl.getSupportedCipherSuites();
	}

	public String[] getEnabledCipherSuites() {
		return ssl.getEnabledCipherSuites();
	}

	public void setEnabledCipherSuites(String[] suites) {
		ssl.setEnabledCipherSuites(suites);
	}

	public String[] getSupportedProtocols() {
		return ssl.getSupportedProtocols();
	}

	public String[] getEnabledProtocols() {
		return ssl.getEnabledProtocols();
	}

	public void setEnabledProtocols(String[] protocols) {
		ssl.setEnabledProtocols(protocols);
	}

	public boolean getUseClientMode() {
		return ssl.getUseClientMode();
	}

	/**
	 * This reaches the inner socket directly, and an SSLSocket refuses a mode change once
	 * handshaking has begun.
	 */
	public void setUseClientMode(boolean mode) {
		ssl.setUseClientMode(mode);
	}

	public boolean getNeedClientAuth() {
		return ssl.getNeedClientAuth();
	}

	public void setNeedClientAuth(boolean need) {
		ssl.setNeedClientAuth(need);
	}

	public boolean getWantClientAuth() {
		return ssl.getWantClientAuth();
	}

	public void setWantClientAuth(boolean want) {
		ssl.setWantClientAuth(want);
	}

	public boolean getEnableSessionCreation() {
		return ssl.getEnableSessionCreation();
	}

	public void setEnableSessionCreation(boolean flag) {
		ssl.setEnableSessionCreation(flag);
	}
}
