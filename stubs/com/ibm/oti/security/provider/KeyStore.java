/*
 * Stands in for a part of the class library that is not in this repository: the key store base
 * that keeps its entries by alias and writes them to a stream with Java serialization.
 */
package com.ibm.oti.security.provider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.KeyStoreSpi;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class KeyStore extends KeyStoreSpi {

	private static final int DIGEST_LENGTH = 20;

	/**
	 * The entries, a KeyStoreEntry for each alias.
	 */
	protected Hashtable database = new Hashtable();

	public static class KeyStoreEntry implements Serializable {
		Date creationDate = new Date();
	}

	public static class KeyStoreKey extends KeyStoreEntry {
		protected Object key;
		protected Certificate[] chain;

		public KeyStoreKey() {
		}
	}

	public static class KeyStoreCertificate extends KeyStoreEntry {
		Certificate certificate;

		public KeyStoreCertificate(Certificate certificate) {
			this.certificate = certificate;
		}
	}

	protected abstract int getKeyStoreMagic();

	protected abstract int getKeyStoreVersion();

	protected abstract int getKeyStoreOldVeresion();

	public Enumeration engineAliases() {
		return database.keys();
	}

	public boolean engineContainsAlias(String alias) {
		return database.containsKey(alias);
	}

	public void engineDeleteEntry(String alias) {
		database.remove(alias);
	}

	public Certificate engineGetCertificate(String alias) {
		Object entry = database.get(alias);
		if (entry instanceof KeyStoreCertificate) {
			return ((KeyStoreCertificate) entry).certificate;
		}
		Certificate[] chain = engineGetCertificateChain(alias);
		return (chain == null || chain.length == 0) ? null : chain[0];
	}

	public String engineGetCertificateAlias(Certificate cert) {
		for (Enumeration aliases = database.keys(); aliases.hasMoreElements();) {
			String alias = (String) aliases.nextElement();
			if (cert.equals(engineGetCertificate(alias))) {
				return alias;
			}
		}
		return null;
	}

	public Certificate[] engineGetCertificateChain(String alias) {
		Object entry = database.get(alias);
		return (entry instanceof KeyStoreKey) ? ((KeyStoreKey) entry).chain : null;
	}

	public Date engineGetCreationDate(String alias) {
		KeyStoreEntry entry = (KeyStoreEntry) database.get(alias);
		return (entry == null) ? null : entry.creationDate;
	}

	public boolean engineIsCertificateEntry(String alias) {
		return database.get(alias) instanceof KeyStoreCertificate;
	}

	public boolean engineIsKeyEntry(String alias) {
		return database.get(alias) instanceof KeyStoreKey;
	}

	public int engineSize() {
		return database.size();
	}

	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
		KeyStoreKey entry = new KeyStoreKey();
		entry.key = key;
		entry.chain = chain;
		database.put(alias, entry);
	}

	/**
	 * Writes the magic number, the version and the entries; with a password, a digest over the
	 * password and all of that follows.
	 */
	public void engineStore(OutputStream stream, char[] password) throws IOException, NoSuchAlgorithmException {
		ByteArrayOutputStream contents = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(contents);
		data.writeInt(getKeyStoreMagic());
		data.writeInt(getKeyStoreVersion());
		ObjectOutputStream entries = new ObjectOutputStream(data);
		entries.writeObject(database);
		entries.close();
		byte[] bytes = contents.toByteArray();
		stream.write(bytes);
		if (password != null) {
			stream.write(digest(password, bytes, bytes.length));
		}
		stream.flush();
	}

	/**
	 * Reads what engineStore wrote; a null stream gives an empty key store. The digest is
	 * checked when a password is given.
	 */
	public void engineLoad(InputStream stream, char[] password) throws IOException, NoSuchAlgorithmException {
		database = new Hashtable();
		if (stream == null) {
			return;
		}
		ByteArrayOutputStream contents = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int count; (count = stream.read(buffer)) != -1;) {
			contents.write(buffer, 0, count);
		}
		byte[] bytes = contents.toByteArray();
		if (password != null) {
			int length = Math.max(0, bytes.length - DIGEST_LENGTH);
			byte[] stored = Arrays.copyOfRange(bytes, length, bytes.length);
			if (!MessageDigest.isEqual(stored, digest(password, bytes, length))) {
				throw new IOException("Key store digest does not match"); //$NON-NLS-1$
			}
		}
		DataInputStream data = new DataInputStream(new ByteArrayInputStream(bytes));
		if (data.readInt() != getKeyStoreMagic()) {
			throw new IOException("Not a key store of this type"); //$NON-NLS-1$
		}
		int version = data.readInt();
		if (version != getKeyStoreVersion() && version != getKeyStoreOldVeresion()) {
			throw new IOException("Unsupported key store version " + version); //$NON-NLS-1$
		}
		try {
			database = (Hashtable) new ObjectInputStream(data).readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e.getMessage());
		}
	}

	private static byte[] digest(char[] password, byte[] contents, int length) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA-1"); //$NON-NLS-1$
		for (int i = 0; i < password.length; i++) {
			md.update((byte) (password[i] >> 8));
			md.update((byte) password[i]);
		}
		md.update(contents, 0, length);
		return md.digest();
	}
}
