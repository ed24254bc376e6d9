package com.ibm.j9.jce.provider;

import javax.crypto.SecretKey;

/**
 * A secret key in RAW format that keeps its own copy of the key bytes.
 */
public abstract class SecretKeyJ9 implements SecretKey {

	private final String algorithm;

	/**
	 * Code in this package reads this array directly. Writing to it would change the key.
	 */
	final byte[] keyMaterial;

	SecretKeyJ9(String algorithm, byte[] key) {
		this.algorithm = algorithm;
		// Copied so the caller can clear or reuse its array without changing this key.
		this.keyMaterial = (byte[]) key.clone();
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public String getFormat() {
		return "RAW"; //$NON-NLS-1$
	}

	public byte[] getEncoded() {
		return (byte[]) keyMaterial.clone();
	}
}
