/*
 * Plugs an HMAC setup with 16-byte MACs into MacCL3.
 */
package com.ibm.j9.jce.provider;

import com.ibm.j9.bluez.crypto.CL3;
import com.ibm.j9.bluez.crypto.CL3State;
import com.ibm.j9.bluez.crypto.HMAC;

public final class MacMD5 extends MacCL3 {
	
	public MacMD5() {
		
	}
	
	protected int getMacLength() {
		return 16;
	}

	protected CL3State initMacAlgorithm(byte[] key, int off, int len) {
		byte[] newKey;
		// Keys over 64 bytes are replaced by their 16-byte MD5 digest before setup, so a 100-byte
		// key becomes 16 bytes.
		if (key.length > 64) {
			newKey = new byte[getMacLength()];
			CL3.md5(null, key, 0, key.length, newKey, 0);
		} else {
			newKey = key;
		}
		return HMAC.hmacInit(null, 2, newKey, off, newKey.length);		
	}
}
