/*
 * Exposes a CL3 DH private key through the DHPrivateKey interface. X, P and G are read back from
 * the handle on each call, and getEncoded encodes them as a PKCS#8 structure.
 */
package com.ibm.j9.jce.provider;

import com.ibm.j9.bluez.crypto.CL3;
import com.ibm.oti.util.ASN1Encoder;

import java.math.BigInteger;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.spec.DHParameterSpec;

public final class PrivateKeyDH implements DHPrivateKey {
	
	final CL3 CL3Handle;
	
	PrivateKeyDH(CL3 handle) {
		this.CL3Handle = handle;
	}

	public BigInteger getX() {
		// Sign 1 reads the returned bytes as an unsigned magnitude, so a set top bit never yields
		// a negative X.
		return new BigInteger(1, CL3.dhGetPrivateKey(CL3Handle));
	}

	public javax.crypto.spec.DHParameterSpec getParams() {
		return new DHParameterSpec(
			new BigInteger(1, CL3.dhGetModulus(CL3Handle)),
			new BigInteger(1, CL3.dhGetBaseGenerator(CL3Handle)));
	}

	public String getAlgorithm() {
		return "DH";
	}

	public byte[] getEncoded() {
		return ASN1Encoder.getEncoding(toASN1Node());
	}

	public String getFormat() {
		return "PKCS#8";
	}

	private Object[] toASN1Node() {		
		DHParameterSpec params = getParams();
		Object[] dhParameters = new Object[3];
		dhParameters[0] = params.getP();
		dhParameters[1] = params.getG();
		/* L is an optional field that is supposed to contain the private key length;
		 * it is set to zero here.
		 */
		dhParameters[2] = BigInteger.ZERO;
		
		/* See PKCS #3 */
		Object[] algorithm = new Object[2];
		algorithm[0] = new int[] {1, 2, 840, 113549, 1, 3, 1};
		algorithm[1] = dhParameters;
		
		Object[] privateKeyInfo = new Object[3];
		// Version 0. The third element holds X as encoded INTEGER bytes, which
		// KeyFactoryDH.dhPrivateKeyFromPKCS8 decodes back into X.
		privateKeyInfo[0] = BigInteger.ZERO; 
		privateKeyInfo[1] = algorithm;
		privateKeyInfo[2] = ASN1Encoder.getEncoding(getX());
		return privateKeyInfo;
	}
}
