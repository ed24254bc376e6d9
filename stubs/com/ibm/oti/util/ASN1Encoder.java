/*
 * Stands in for a part of the class library that is not in this repository: writes a tree of Java
 * values as DER, with the DER work handed to Bouncy Castle's ASN.1 classes.
 */
package com.ibm.oti.util;

import java.io.IOException;
import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

public final class ASN1Encoder {

	/**
	 * Object[] becomes a SEQUENCE, BigInteger an INTEGER, byte[] an OCTET STRING, int[] an
	 * OBJECT IDENTIFIER and ASN1Decoder.BitString a BIT STRING.
	 */
	public static byte[] getEncoding(Object value) {
		try {
			return toASN1(value).toASN1Primitive().getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	private static ASN1Encodable toASN1(Object value) {
		if (value instanceof Object[]) {
			ASN1EncodableVector elements = new ASN1EncodableVector();
			Object[] sequence = (Object[]) value;
			for (int i = 0; i < sequence.length; i++) {
				elements.add(toASN1(sequence[i]));
			}
			return new DERSequence(elements);
		}
		if (value instanceof BigInteger) {
			return new ASN1Integer((BigInteger) value);
		}
		if (value instanceof byte[]) {
			return new DEROctetString((byte[]) value);
		}
		if (value instanceof int[]) {
			int[] arcs = (int[]) value;
			StringBuffer oid = new StringBuffer();
			for (int i = 0; i < arcs.length; i++) {
				oid.append(i == 0 ? "" : ".").append(arcs[i]); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return new ASN1ObjectIdentifier(oid.toString());
		}
		if (value instanceof ASN1Decoder.BitString) {
			return new DERBitString(((ASN1Decoder.BitString) value).data);
		}
		throw new IllegalArgumentException(String.valueOf(value));
	}
}
