/*
 * Produces Diffie-Hellman parameters: an engineInit call sets the prime size, the private exponent
 * size and the random source, and engineGenerateParameters feeds these to CL3 to build a modulus
 * and generator, then wraps them in AlgorithmParameters from the J9JCE provider. With no init call
 * the sizes are a 2048-bit prime and a 512-bit exponent, with a null random source.
 */
package com.ibm.j9.jce.provider;

import com.ibm.j9.bluez.crypto.CL3;

import java.math.BigInteger;
import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.DHGenParameterSpec;
import javax.crypto.spec.DHParameterSpec;

public final class AlgorithmParameterGeneratorDH extends AlgorithmParameterGeneratorSpi {

    private int exponentLenBits;
    private int primeLenBits;
    private SecureRandom sr;

    private static final int DEFAULT_EXPONENT_LEN_BITS = 512;
    private static final int DEFAULT_PRIME_LEN_BITS = 2048;

    public AlgorithmParameterGeneratorDH() {
	super();
	exponentLenBits = DEFAULT_EXPONENT_LEN_BITS;
	primeLenBits = DEFAULT_PRIME_LEN_BITS;
	sr = null;
    }

    /**
     * CL3 returns P and G as byte arrays, and BigInteger(1, ...) reads them as unsigned magnitudes
     * so a set top bit does not make them negative. If the DH AlgorithmParameters cannot be
     * obtained or initialised, null is returned instead of an exception.
     */
    protected AlgorithmParameters engineGenerateParameters() {
	CL3 parms = CL3.dhParamGen(primeLenBits, sr);
	BigInteger G = new BigInteger(1, CL3.dhGetBaseGenerator(parms));
	BigInteger P = new BigInteger(1, CL3.dhGetModulus(parms));
	DHParameterSpec spec = new DHParameterSpec(P, G, exponentLenBits);
	try {
	    AlgorithmParameters result = AlgorithmParameters.getInstance("DH", "J9JCE");
	    result.init(spec);
	    return result;
	}
	catch (NoSuchAlgorithmException ex) {
	    return null;
	}
	catch (NoSuchProviderException ex) {
	    return null;
	}
	catch (InvalidParameterSpecException ex) {
	    return null;
	}
    }

    /**
     * A single size sets both lengths, so size 1024 gives a 1024-bit prime and l = 1024 in the
     * generated spec.
     */
    protected void engineInit(int size, SecureRandom random) {
	exponentLenBits = size;
	primeLenBits = size;
	sr = random;
	validate();
    }

    /**
     * Checks exponentLenBits alone: it must be a multiple of 64 and at least 512, so 576 passes
     * while 1000 (1000 % 64 = 40) or 448 throw.
     */
    private void validate() {
	if (exponentLenBits % 64 != 0)
	    throw new InvalidParameterException(Msg.getString("K01ec")); //$NON-NLS-1$
	if (exponentLenBits < 512)
	    throw new InvalidParameterException(Msg.getString("K01ed")); //$NON-NLS-1$
    }

    protected void engineInit(AlgorithmParameterSpec genParamSpec, SecureRandom random)
	    throws InvalidAlgorithmParameterException {
	if (!(genParamSpec instanceof DHGenParameterSpec))
	    throw new InvalidAlgorithmParameterException();
	DHGenParameterSpec spec = (DHGenParameterSpec) genParamSpec;
	exponentLenBits = spec.getExponentSize();
	primeLenBits = spec.getPrimeSize();
	sr = random;
	validate();
    }
}
