/*
 * Stores password-based encryption parameters, a salt and an iteration count, set from a
 * PBEParameterSpec or from ASN.1 bytes and returned as a PBEParameterSpec, as an ASN.1 pair or as
 * text. engineGetEncoded needs a prior init; the other getters read the fields directly, starting
 * from an 8-byte zero salt and a count of 0.
 */
package com.ibm.j9.jce.provider;

import com.ibm.oti.util.ASN1Decoder;
import com.ibm.oti.util.ASN1Encoder;
import com.ibm.oti.util.PriviAction;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AccessController;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.PBEParameterSpec;

public final class AlgorithmParametersPBE extends AlgorithmParametersSpi {

    byte[] salt; // package visible
    int iterationCount; // package visible
    private boolean initialized;

    public AlgorithmParametersPBE() {
	super();
	salt = new byte[8];
	initialized = false;
    }

    protected byte[] engineGetEncoded(String format) throws IOException {
	if (!initialized)
	    throw new IOException();
	if ((format == null) || (format.equals("ASN.1"))) //$NON-NLS-1$
	{
	    Object PBEParameter[] = new Object[2];
	    // Only the first 8 salt bytes are encoded, so a longer salt is cut to 8 and a shorter one
	    // makes System.arraycopy throw.
	    byte[] saltParamBytes = new byte[8];
	    System.arraycopy(salt, 0, saltParamBytes, 0, 8);
	    PBEParameter[0] = saltParamBytes;
	    PBEParameter[1] = BigInteger.valueOf(iterationCount);
	    return ASN1Encoder.getEncoding(PBEParameter);
	} else
	    throw new IOException(Msg.getString("JCP000")); //$NON-NLS-1$
    }

    protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
	if (paramSpec != PBEParameterSpec.class)
	    throw new InvalidParameterSpecException();
	return new PBEParameterSpec(salt, iterationCount);
    }

    protected void engineInit(byte[] params, String format) throws IOException {
	if ((format == null) || (format.equals("ASN.1"))) //$NON-NLS-1$
	{
	    // A decoded structure whose elements are not a byte array and a BigInteger becomes an
	    // IOException, and intValue keeps only the low 32 bits of a count too large for an int.
	    try {
		Object pbeParams[] = (Object[]) ASN1Decoder.getDecoded(params);
		salt = (byte[]) pbeParams[0];
		iterationCount = ((BigInteger) pbeParams[1]).intValue();
	    } catch (ClassCastException ccx) {
		throw new IOException(Msg.getString("JCP003")); //$NON-NLS-1$
	    }
	    initialized = true;
	} else
	    throw new IOException(Msg.getString("JCP002")); //$NON-NLS-1$
    }

    protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
	if (!(paramSpec instanceof PBEParameterSpec))
	    throw new InvalidParameterSpecException();
	PBEParameterSpec spec = (PBEParameterSpec) paramSpec;
	salt = spec.getSalt();
	iterationCount = spec.getIterationCount();
	initialized = true;
    }

    /**
     * Salt bytes print as signed decimals, so salt {1, -1} with count 1000 gives "[Salt: 1 -1]",
     * the line separator, then "[Iteration count:1000]".
     */
    protected String engineToString() {
	StringBuffer sb = new StringBuffer();
	sb.append("[Salt:"); //$NON-NLS-1$
	for (int i = 0; i < salt.length; i++) {
	    sb.append(" "); //$NON-NLS-1$
	    sb.append(salt[i]);
	}
	sb.append("]"); //$NON-NLS-1$
	sb.append((String) AccessController.doPrivileged(new PriviAction("line.separator"))); //$NON-NLS-1$
	sb.append("[Iteration count:"); //$NON-NLS-1$
	sb.append(iterationCount);
	sb.append("]"); //$NON-NLS-1$
	return sb.toString();
    }

    protected byte[] engineGetEncoded() throws IOException {
	return engineGetEncoded("ASN.1"); //$NON-NLS-1$
    }

    protected void engineInit(byte params[]) throws IOException {
	engineInit(params, "ASN.1"); //$NON-NLS-1$
    }
}
