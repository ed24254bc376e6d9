/*
 * Keeps an initialization vector that can be set from an IvParameterSpec, from ASN.1 bytes or from
 * raw bytes, and returns it in the same forms. Each init path runs validateIV before it sets
 * initialized.
 */
package com.ibm.j9.jce.provider;

import com.ibm.oti.util.ASN1Decoder;
import com.ibm.oti.util.ASN1Encoder;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.IvParameterSpec;

public class AlgorithmParametersIV extends AlgorithmParametersSpi {

    private byte[] iv;
    private boolean initialized;

    public AlgorithmParametersIV() {
	super();
	initialized = false;
    }

    /**
     * "RAW" returns the stored array itself, while null or "ASN.1" passes iv to ASN1Encoder. Any
     * other name, or a call before initialisation, throws IOException.
     */
    protected byte[] engineGetEncoded(String format) throws IOException {
	if (!initialized)
	    throw new IOException();
	if ((format == null) || (format.equals("ASN.1"))) //$NON-NLS-1$
	    return ASN1Encoder.getEncoding(iv);
	else if (format.equals("RAW")) //$NON-NLS-1$
	    return iv;
	else
	    throw new IOException(Msg.getString("JCP000")); //$NON-NLS-1$
    }

    protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
	if (paramSpec != IvParameterSpec.class)
	    throw new InvalidParameterSpecException();
	return new IvParameterSpec(iv, 0, iv.length);
    }

    /**
     * Rejects null and zero-length arrays, so a decoded or raw IV must have at least one byte.
     */
    private void validateIV(byte[] iv) throws IOException {
	if ((iv == null) || (iv.length == 0))
	    throw new IOException();
    }

    protected void engineInit(byte[] params, String format) throws IOException {
	if ((format == null) || (format.equals("ASN.1"))) //$NON-NLS-1$
	{
	    iv = (byte[]) ASN1Decoder.getDecoded(params);
	    validateIV(iv);
	    initialized = true;
	} else if (format.equals("RAW")) //$NON-NLS-1$
	{
	    iv = params;
	    validateIV(iv);
	    initialized = true;
	} else
	    throw new IOException(Msg.getString("JCP000")); //$NON-NLS-1$
    }

    /**
     * Goes through the RAW path so the same validation applies, and its IOException is rethrown as
     * InvalidParameterSpecException with the same message.
     */
    protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
	if (!(paramSpec instanceof IvParameterSpec))
	    throw new InvalidParameterSpecException(Msg.getString("JCP001")); //$NON-NLS-1$
	IvParameterSpec ivParms = (IvParameterSpec) paramSpec;
	try {
	    engineInit(ivParms.getIV(), "RAW"); //$NON-NLS-1$
	} catch (IOException e) {
	    throw new InvalidParameterSpecException(e.getMessage());
	}
	initialized = true;
    }

    protected String engineToString() {
	return "IV Parameters";
    }

    protected byte[] engineGetEncoded() throws IOException {
	return engineGetEncoded("ASN.1"); //$NON-NLS-1$
    }

    protected void engineInit(byte params[]) throws IOException {
	engineInit(params, "ASN.1"); //$NON-NLS-1$
    }
}
