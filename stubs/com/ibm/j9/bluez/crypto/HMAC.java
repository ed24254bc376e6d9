/*
 * Stands in for the native crypto library (CL3) that is not in this repository: HMAC.
 */
package com.ibm.j9.bluez.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class HMAC {

	/**
	 * Starts an HMAC; alg 2 is MD5, 3 is SHA-1. The state argument is not used.
	 */
	public static CL3State hmacInit(CL3State state, int alg, byte[] key, int off, int len) {
		String name = alg == 2 ? "HmacMD5" : alg == 3 ? "HmacSHA1" : null; //$NON-NLS-1$ //$NON-NLS-2$
		if (name == null) {
			throw new CL3Exception("unknown HMAC algorithm " + alg); //$NON-NLS-1$
		}
		try {
			Mac mac = Mac.getInstance(name, "SunJCE"); //$NON-NLS-1$
			mac.init(new SecretKeySpec(key, off, len, name));
			return new CL3State(mac);
		} catch (GeneralSecurityException e) {
			throw new CL3Exception(e);
		}
	}

	/**
	 * Absorbs in when it is not null, then finishes into out when out is not null.
	 */
	public static void hmac(CL3State state, byte[] in, int off, int len, byte[] out, int outOff) {
		if (in != null) {
			state.mac.update(in, off, len);
		}
		if (out != null) {
			try {
				state.mac.doFinal(out, outOff);
			} catch (GeneralSecurityException e) {
				throw new CL3Exception(e);
			}
		}
	}
}
