/*
 * Holds Diffie-Hellman parameters P, G and the private value length l, filled from a
 * DHParameterSpec or from ASN.1 bytes, and returns them as a DHParameterSpec, as ASN.1 bytes or as
 * text. Either init path sets the initialized flag, which engineGetEncoded checks; the other
 * getters read the fields as they stand.
 */
package com.ibm.j9.jce.provider;

import com.ibm.oti.util.ASN1Decoder;
import com.ibm.oti.util.ASN1Encoder;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.DHParameterSpec;

public final class AlgorithmParametersDH extends AlgorithmParametersSpi {
    private BigInteger P;
    private BigInteger G;
    /**
     * Zero means no length was given, and encoding then leaves it out.
     */
    private int l;
    private boolean initialized;

    public AlgorithmParametersDH() {
	super();
	initialized = false;
    }

    protected byte[] engineGetEncoded(String format) throws IOException {
	if (!initialized)
	    throw new IOException();
	// Format matching is exact and case-sensitive, and null counts as ASN.1.
	if ((format == null) || (format.equals("ASN.1"))) //$NON-NLS-1$
	{
	    Object[] parameterStruct = null;
	    // P and G are always the first two elements, and l is added as a third only when nonzero,
	    // so l = 512 gives {P, G, 512} and l = 0 gives {P, G}.
	    if (l != 0) {
		parameterStruct = new Object[3];
		parameterStruct[2] = BigInteger.valueOf(l);
	    } else {
		parameterStruct = new Object[2];
	    }
	    parameterStruct[0] = P;
	    parameterStruct[1] = G;
	    return ASN1Encoder.getEncoding(parameterStruct);
	} else
	    throw new IOException(Msg.getString("JCP000")); //$NON-NLS-1$
    }

    protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
	if (paramSpec != DHParameterSpec.class)
	    throw new InvalidParameterSpecException();
	return new DHParameterSpec(P, G, l);
    }

    protected void engineInit(byte[] params, String format) throws IOException {
	if ((format == null) || (format.equals("ASN.1"))) //$NON-NLS-1$
	{
	    Object[] paramStruct = (Object[]) ASN1Decoder.getDecoded(params);
	    P = (BigInteger) paramStruct[0];
	    G = (BigInteger) paramStruct[1];
	    // A two-element structure leaves l unchanged, which is 0 on a fresh instance.
	    if (paramStruct.length == 3)
		l = ((BigInteger) paramStruct[2]).intValue();
	    initialized = true;
	} else
	    throw new IOException(Msg.getString("JCP000")); //$NON-NLS-1$
    }

    protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
	if (!(paramSpec instanceof DHParameterSpec))
	    throw new InvalidParameterSpecException();
	DHParameterSpec spec = (DHParameterSpec) paramSpec;
	G = spec.getG();
	P = spec.getP();
	l = spec.getL();
	initialized = true;
    }

    protected String engineToString() {
	StringBuffer sb = new StringBuffer();
	sb.append("G = "); //$NON-NLS-1$
	sb.append(G);
	sb.append("; P = "); //$NON-NLS-1$
	sb.append(P);
	sb.append("; l = "); //$NON-NLS-1$
	sb.append(l);
	return sb.toString();
    }

    protected byte[] engineGetEncoded() throws IOException {
	return engineGetEncoded("ASN.1"); //$NON-NLS-1$
    }

    protected void engineInit(byte params[]) throws IOException {
	engineInit(params, "ASN.1"); //$NON-NLS-1$
    }
}
