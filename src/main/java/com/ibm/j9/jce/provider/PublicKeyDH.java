package com.ibm.j9.jce.provider;

import com.ibm.j9.bluez.crypto.CL3;
import com.ibm.oti.util.ASN1Decoder;
import com.ibm.oti.util.ASN1Encoder;

import java.math.BigInteger;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

/**
 * A DH public key whose values are read from the library handle on every call.
 */
public final class PublicKeyDH implements DHPublicKey {

	final CL3 CL3Handle;

	PublicKeyDH(CL3 handle) {
		this.CL3Handle = handle;
	}

	public BigInteger getY() {
		// Signum 1 reads the bytes as unsigned, so a first byte with its high bit set still gives
		// a positive Y.
		return new BigInteger(1, CL3.dhGetPublicKey(CL3Handle));
	}

	public DHParameterSpec getParams() {
		return new DHParameterSpec(
			new BigInteger(1, CL3.dhGetModulus(CL3Handle)),
			new BigInteger(1, CL3.dhGetBaseGenerator(CL3Handle)));
	}

	public String getAlgorithm() {
		return "DH"; //$NON-NLS-1$
	}

	public String getFormat() {
		return "X.509"; //$NON-NLS-1$
	}

	/**
	 * Returns SubjectPublicKeyInfo as [[dhKeyAgreement oid, [P, G, 0]], BIT STRING], the BIT STRING
	 * holding Y as a DER INTEGER, which is the form KeyFactoryDH reads back.
	 */
	public byte[] getEncoded() {
		DHParameterSpec params = getParams();
		// The third INTEGER is the optional PKCS #3 private-value length, written here as 0.
		Object[] dhParameters = new Object[] { params.getP(), params.getG(), BigInteger.ZERO };
		Object[] algorithm = new Object[] { new int[] {1, 2, 840, 113549, 1, 3, 1}, dhParameters };
		return ASN1Encoder.getEncoding(new Object[] {
			algorithm, new ASN1Decoder.BitString(ASN1Encoder.getEncoding(getY())) });
	}
}
