/*
 * Stands in for a part of the class library that is not in this repository: reads DER back into
 * the Java values that ASN1Encoder takes, with the DER work handed to Bouncy Castle's ASN.1
 * classes.
 */
package com.ibm.oti.util;

import java.io.IOException;
import java.util.StringTokenizer;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

public final class ASN1Decoder {

	/**
	 * The contents of a BIT STRING.
	 */
	public static class BitString {
		public byte[] data;

		public BitString(byte[] data) {
			this.data = data;
		}
	}

	/**
	 * SEQUENCE gives Object[], INTEGER BigInteger, OCTET STRING byte[], OBJECT IDENTIFIER int[]
	 * and BIT STRING BitString.
	 */
	public static Object getDecoded(byte[] encoding) throws ASN1Exception {
		try {
			return fromASN1(ASN1Primitive.fromByteArray(encoding));
		} catch (IOException e) {
			throw new ASN1Exception(e.getMessage());
		} catch (RuntimeException e) {
			throw new ASN1Exception(e.getMessage());
		}
	}

	private static Object fromASN1(ASN1Primitive value) throws ASN1Exception {
		if (value instanceof ASN1Sequence) {
			ASN1Sequence sequence = (ASN1Sequence) value;
			Object[] result = new Object[sequence.size()];
			for (int i = 0; i < result.length; i++) {
				result[i] = fromASN1(sequence.getObjectAt(i).toASN1Primitive());
			}
			return result;
		}
		if (value instanceof ASN1Integer) {
			return ((ASN1Integer) value).getValue();
		}
		if (value instanceof ASN1OctetString) {
			return ((ASN1OctetString) value).getOctets();
		}
		if (value instanceof ASN1ObjectIdentifier) {
			StringTokenizer arcs = new StringTokenizer(((ASN1ObjectIdentifier) value).getId(), "."); //$NON-NLS-1$
			int[] result = new int[arcs.countTokens()];
			for (int i = 0; i < result.length; i++) {
				result[i] = Integer.parseInt(arcs.nextToken());
			}
			return result;
		}
		if (value instanceof ASN1BitString) {
			return new BitString(((ASN1BitString) value).getOctets());
		}
		throw new ASN1Exception(String.valueOf(value));
	}
}
