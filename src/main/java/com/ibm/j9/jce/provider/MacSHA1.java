/*
 * Plugs an HMAC setup into MacCL3 that passes key bytes on unchanged, without hashing long keys
 * first, and yields 20-byte MACs.
 */
package com.ibm.j9.jce.provider;

import com.ibm.j9.bluez.crypto.CL3State;
import com.ibm.j9.bluez.crypto.HMAC;

public class MacSHA1 extends MacCL3 {

	public MacSHA1() { }
	
	protected CL3State initMacAlgorithm(byte[] key, int off, int len) {
		return HMAC.hmacInit(null, 3, key, off, len);
	}
	
	protected int getMacLength() {
		return 20;
	}
}
