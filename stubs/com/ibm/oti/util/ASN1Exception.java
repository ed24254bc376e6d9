/*
 * Stands in for a part of the class library that is not in this repository: the exception that
 * ASN1Decoder throws for an encoding it cannot read.
 */
package com.ibm.oti.util;

import java.io.IOException;

public class ASN1Exception extends IOException {

	public ASN1Exception(String message) {
		super(message);
	}
}
