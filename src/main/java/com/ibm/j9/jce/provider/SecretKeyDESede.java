package com.ibm.j9.jce.provider;

import com.ibm.j9.bluez.crypto.CL3Key;
import com.ibm.j9.bluez.crypto.DES;

/**
 * A triple DES key of 16 or 24 bytes with the key handle BlockCipherDESede passes to the library.
 */
public final class SecretKeyDESede extends SecretKeyJ9 {

	final CL3Key keyHandle;

	SecretKeyDESede(byte[] key) {
		super("DESede", key); //$NON-NLS-1$
		// Uses the same DES.desKey call as SecretKeyDES, passing all 16 or 24 bytes.
		keyHandle = DES.desKey(key, 0, key.length);
	}
}
