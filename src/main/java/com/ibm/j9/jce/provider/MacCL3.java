/*
 * Base class for HMAC engines in which each subclass supplies the setup call and the MAC length.
 * Init keeps the raw key so reset can rebuild the CL3State, and updates feed bytes into that
 * state. doFinal writes the MAC and then resets, so the same key can be reused.
 */
package com.ibm.j9.jce.provider;

import com.ibm.j9.bluez.crypto.CL3State;
import com.ibm.j9.bluez.crypto.HMAC;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.MacSpi;

public abstract class MacCL3 extends MacSpi {

	/**
	 * Raw key bytes, kept so each reset can rebuild the state.
	 */
	byte[] keyMaterial;
	CL3State CL3handle;
	
	protected MacCL3() {}

	protected int engineGetMacLength() {
		return getMacLength();
	}

	protected void engineInit(Key key, AlgorithmParameterSpec params) throws InvalidKeyException, InvalidAlgorithmParameterException {
		if (params != null) {
			throw new InvalidAlgorithmParameterException();
		}
		keyMaterial = key.getEncoded();
		if (keyMaterial == null) {
			throw new InvalidKeyException(Msg.getString("JCP021"));
		}
		CL3handle = initMacAlgorithm(keyMaterial, 0, keyMaterial.length);
	}

	protected void engineUpdate(byte aByte) {
		byte[] data = new byte[1]; 
		data[0] = aByte;
		engineUpdate(data, 0, 1);
	}

	protected void engineUpdate(byte[] input, int offset, int len) {
		// With a null output buffer, this call only absorbs input.
		HMAC.hmac(CL3handle, input, offset, len, null, 0);		
	}

	protected byte[] engineDoFinal() {
		byte[] result = new byte[engineGetMacLength()];
		// Null input with length 0 only writes the MAC into result.
		HMAC.hmac(CL3handle, null, 0, 0, result, 0);
		engineReset();
		return result;
	}

	protected void engineReset() {
		CL3handle = initMacAlgorithm(keyMaterial, 0, keyMaterial.length);
	}

	protected abstract CL3State initMacAlgorithm(byte[] key, int off, int len);

	protected abstract int getMacLength();
}
