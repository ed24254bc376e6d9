/*
 * A server socket that holds SSL settings (enabled cipher suites and protocols, client-auth flags,
 * client mode) and wraps each accepted plain socket in an SSLSocketImpl built with this server
 * socket. The session-creation flag is not stored here but read and written on the J9SSLContext
 * given to the constructor. Each constructor except the protected one passes its default suites
 * through setEnabledCipherSuites, so a null array or an unsupported name makes construction fail
 * with IllegalArgumentException.
 */
package com.ibm.j9.jsse;

import com.ibm.j9.jsse.support.Msg;
import com.ibm.j9.ssl.CipherSpec;
import com.ibm.j9.ssl.J9SSLContext;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLServerSocket;

public class SSLServerSocketImpl extends SSLServerSocket {
	J9SSLContext context;
	/**
	 * Starts empty so that the protected constructor, which sets no suites, still returns an empty
	 * array rather than null.
	 */
	private String[] enabledCipherSuites = new String[0];
	/**
	 * Null means not yet set; getEnabledProtocols then fills it with every supported protocol.
	 */
	private String[] enabledProtocols;
	private boolean needClientAuth;
	private boolean useClientMode;
	private boolean wantClientAuth;

	protected SSLServerSocketImpl() throws IOException {
		super();
	}

	public SSLServerSocketImpl(int localPort, J9SSLContext context,
			String[] defaultCipherSuites) throws IOException {
		super(localPort);
		this.context = context;
		setEnabledCipherSuites(defaultCipherSuites);
	}

	public SSLServerSocketImpl(int localPort, J9SSLContext context,
			String[] defaultCipherSuites, int connectionBackLog)
			throws IOException {
		super(localPort, connectionBackLog);
		this.context = context;
		setEnabledCipherSuites(defaultCipherSuites);
	}

	public SSLServerSocketImpl(int localPort, J9SSLContext context,
			String[] defaultCipherSuites, int connectionBackLog,
			InetAddress localAddress) throws IOException {
		super(localPort, connectionBackLog, localAddress);
		this.context = context;
		setEnabledCipherSuites(defaultCipherSuites);
	}

	public SSLServerSocketImpl(J9SSLContext context,
			String[] defaultCipherSuites) throws IOException {
		super();
		this.context = context;
		setEnabledCipherSuites(defaultCipherSuites);
	}

	public boolean getEnableSessionCreation() {
		return context.getSessionCreationEnabled();
	}

	public String[] getEnabledCipherSuites() {
		// Returns a copy, so changing the returned array does not change the enabled suites.
		return enabledCipherSuites.clone();
	}

	public String[] getEnabledProtocols() {
		if (enabledProtocols == null) {
			// Lazy default: with no prior setEnabledProtocols call this becomes SSLv3 and TLSv1.
			enabledProtocols = getSupportedProtocols();
		}
        return enabledProtocols.clone();
	}

	public boolean getNeedClientAuth() {
		return needClientAuth;
	}

	public String[] getSupportedCipherSuites() {
		return CipherSpec.SUPPORTED_SPEC_IDS.clone();
	}
	
	public String[] getSupportedProtocols() {
        return new String[] { "SSLv3", "TLSv1" };
	}

	public boolean getUseClientMode() {
		return useClientMode;
	}

	public boolean getWantClientAuth() {
		return wantClientAuth;
	}

	public void setEnableSessionCreation(boolean enableSessionCreation) {
		context.setEnableSessionCreation(enableSessionCreation);
	}

	/**
	 * Every name must appear in CipherSpec.SUPPORTED_SPEC_IDS; one bad entry rejects the whole
	 * array and leaves the previous setting unchanged, while an empty array is accepted.
	 */
	public void setEnabledCipherSuites(String[] enabledCipherSuites) {
		if (enabledCipherSuites == null) {
			throw new IllegalArgumentException(Msg.getString("K03ad")); //$NON-NLS-1$
		}
		for (int i = 0; i < enabledCipherSuites.length; i++) {
			if (!isCipherSuiteSupported(enabledCipherSuites[i])) {
				throw new IllegalArgumentException(Msg.getString(
						"K01e6", enabledCipherSuites[i])); //$NON-NLS-1$
			}
		}
		this.enabledCipherSuites = enabledCipherSuites;
	}

	/**
	 * A null entry is rejected here too, because no supported name equals null, so it fails with
	 * the unsupported-protocol message.
	 */
	public void setEnabledProtocols(String[] enabledProtocols) {
		if (enabledProtocols == null) {
			throw new IllegalArgumentException(Msg.getString("K03bd")); //$NON-NLS-1$
		}
		for (int i = 0; i < enabledProtocols.length; i++) {
			if (!isProtocolSupported(enabledProtocols[i])) {
				throw new IllegalArgumentException(Msg.getString(
						"K00b3", enabledProtocols[i])); //$NON-NLS-1$
			}
		}
		this.enabledProtocols = enabledProtocols;
	}

	public void setNeedClientAuth(boolean needClientAuth) {
		this.needClientAuth = needClientAuth;
		// Needing client auth also sets want; clearing need leaves want as it was, so true then
		// false still leaves want true.
		if (needClientAuth) {
			this.wantClientAuth = needClientAuth;
		}
	}

	public void setUseClientMode(boolean useClientMode) {
		this.useClientMode = useClientMode;
	}

	public void setWantClientAuth(boolean wantClientAuth) {
		this.wantClientAuth = wantClientAuth;
	}

	private boolean isCipherSuiteSupported(String cipherSuite) {
		// A null suite name throws with the same message as a null array instead of counting as
		// unsupported.
		if (cipherSuite == null) {
			throw new IllegalArgumentException(Msg.getString("K03ad")); //$NON-NLS-1$
		}
		for (int i = 0; i < getSupportedCipherSuites().length; i++) {
			if (getSupportedCipherSuites()[i].equals(cipherSuite)) {
				return true;
			}
		}
		return false;
	}	
	
	private boolean isProtocolSupported(String protocol) {
		for (int i = 0; i < getSupportedProtocols().length; i++) {
			if (getSupportedProtocols()[i].equals(protocol)) {
				return true;
			}
		}
		return false;
	}	

	public Socket accept() throws IOException {
		Socket baseSocket = super.accept();
		// The accepted connection is wrapped together with this server socket.
		return new SSLSocketImpl(baseSocket, this);
	}
}
