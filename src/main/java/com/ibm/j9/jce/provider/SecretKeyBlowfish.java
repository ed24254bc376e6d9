package com.ibm.j9.jce.provider;

import com.ibm.j9.bluez.crypto.CL3;
import com.ibm.j9.bluez.crypto.CL3Key;

/**
 * A Blowfish key with the key handle BlockCipherBlowfish passes to the library.
 */
public final class SecretKeyBlowfish extends SecretKeyJ9 {

	final CL3Key keyHandle;

	SecretKeyBlowfish(byte[] key) {
		super("Blowfish", key); //$NON-NLS-1$
		// The handle is built once, from all key.length bytes, when the key is made.
		keyHandle = CL3.blowfishKey(key, 0, key.length);
	}
}
