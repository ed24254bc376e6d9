/*
 * Stands in for the native crypto library (CL3) that is not in this repository: the unchecked
 * exception its calls throw.
 */
package com.ibm.j9.bluez.crypto;

public class CL3Exception extends RuntimeException {

	CL3Exception(String message) {
		super(message);
	}

	CL3Exception(Throwable cause) {
		super(cause);
	}
}
