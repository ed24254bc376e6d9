/*
 * Stands in for the native crypto library (CL3) that is not in this repository: the running state
 * of an HMAC.
 */
package com.ibm.j9.bluez.crypto;

import javax.crypto.Mac;

public final class CL3State {

	final Mac mac;

	CL3State(Mac mac) {
		this.mac = mac;
	}
}
