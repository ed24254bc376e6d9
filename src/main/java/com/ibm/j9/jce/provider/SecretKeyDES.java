package com.ibm.j9.jce.provider;

import com.ibm.j9.bluez.crypto.CL3Key;
import com.ibm.j9.bluez.crypto.DES;

/**
 * A DES key with the key handle BlockCipherDES passes to the library.
 */
public final class SecretKeyDES extends SecretKeyJ9 {

	final CL3Key keyHandle;

	SecretKeyDES(byte[] key) {
		super("DES", key); //$NON-NLS-1$
		// The handle is built once, from all key.length bytes, when the key is made.
		keyHandle = DES.desKey(key, 0, key.length);
	}
}
