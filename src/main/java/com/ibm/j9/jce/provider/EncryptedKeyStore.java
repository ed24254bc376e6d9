/*
 * Keeps private and secret keys only in encrypted form, while certificates are stored as plain
 * entries. engineSetKeyEntry wraps each key in an EncryptedKeyStoreKey, whose constructor
 * serializes the key and encrypts it with PBEWithMD5andTripleDES under the caller's password and a
 * fresh salt. engineGetKey looks the alias up in the inherited database, then decrypts and
 * deserializes the entry back into a Key.
 */
package com.ibm.j9.jce.provider;

import com.ibm.oti.security.provider.KeyStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class EncryptedKeyStore extends KeyStore {

	protected int getKeyStoreMagic() {
		return 777;
	}

	protected int getKeyStoreVersion() {
		return 1;
	}

	protected int getKeyStoreOldVeresion() {
		return 0;
	}

	/**
	 * Key entry whose inherited key field holds ciphertext bytes, not a Key object. The salt and
	 * iteration count stay in the entry because decryptKey must rebuild the same password-based
	 * key from them.
	 */
	public static class EncryptedKeyStoreKey extends KeyStoreKey implements Serializable {
		byte[] salt;
		int iterationCount;

		public EncryptedKeyStoreKey(Key key, char[] password, Certificate[] chain) throws KeyStoreException {
			super();
			try {
				salt = getSalt();
			} catch (NoSuchAlgorithmException e) {
				throw new KeyStoreException("Algorithm not found");
			}
			iterationCount = 1024;
			this.key = encryptKey(key, password, salt, iterationCount);
			this.chain = chain;
		}

		/**
		 * Draws 8 random bytes from SHA1PRNG, so storing the same key twice under the same
		 * password gives different ciphertexts. If that generator is missing, the constructor
		 * turns the failure into a KeyStoreException.
		 */
		private static byte[] getSalt() throws NoSuchAlgorithmException {
			byte[] salt = new byte[8];
			SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
			random.nextBytes(salt);
			return salt;
		}

		private static byte[] encode(Object entry) throws IOException {
			ByteArrayOutputStream os;
			ObjectOutputStream oos;
			os = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(os);
			oos.writeObject(entry);
			oos.close();
			return os.toByteArray();
		}

		private Key decode(byte[] data) throws IOException, ClassNotFoundException {
			ByteArrayInputStream bis;
			ObjectInputStream ois;
			Object obj;
			bis = new ByteArrayInputStream(data);
			ois = new ObjectInputStream(bis);
			obj = ois.readObject();
			ois.close();
			if (obj instanceof Key) {
				return (Key) obj;
			}
			// A stream that deserializes to something other than a Key is rejected here, and
			// decryptKey wraps this like any other decoding failure.
			throw new IOException();
		}

		/**
		 * Serializes the key and derives a TripleDES key from the password, salt and iteration
		 * count, then encrypts in CBC mode with PKCS5 padding. Every checked failure,
		 * serialization errors included, becomes a KeyStoreException carrying the cause's message.
		 */
		private static byte[] encryptKey(Key key, char[] password, byte[] salt, int iterationCount) throws KeyStoreException {
			try {
				byte[] encodedKey = encode(key);
				PBEKeySpec keySpec;
				SecretKeyFactory keyFactory;
				SecretKey secretKey;
				Cipher cipher;

				keySpec = new PBEKeySpec(password, salt, iterationCount);
				keyFactory = SecretKeyFactory.getInstance("PBEWithMD5andTripleDES");
				secretKey = keyFactory.generateSecret(keySpec);
				cipher = Cipher.getInstance("PBEWithMD5andTripleDES/CBC/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, secretKey);
				return cipher.doFinal(encodedKey);
			} catch(InvalidKeyException e) {
				throw new KeyStoreException("Could not encrypt key: "+e.getMessage());
			} catch(NoSuchAlgorithmException e) {
				throw new KeyStoreException("Could not encrypt key: "+e.getMessage());
			} catch(InvalidKeySpecException e) {
				throw new KeyStoreException("Could not encrypt key: "+e.getMessage());
			} catch(NoSuchPaddingException e) {
				throw new KeyStoreException("Could not encrypt key: "+e.getMessage());
			} catch(IllegalStateException e) {
				throw new KeyStoreException("Could not encrypt key: "+e.getMessage());
			} catch(IllegalBlockSizeException e) {
				throw new KeyStoreException("Could not encrypt key: "+e.getMessage());
			} catch(BadPaddingException e) {
				throw new KeyStoreException("Could not encrypt key: "+e.getMessage());
			} catch (IOException e) {
				throw new KeyStoreException("Could not encrypt key: "+e.getMessage());
			}
		}

		/**
		 * Must use the same algorithm, salt and count as encryptKey. A wrong password shows up as
		 * a BadPaddingException or as bytes that fail to deserialize, and either way ends as a
		 * KeyStoreException.
		 */
		private Key decryptKey(char[] password) throws KeyStoreException {
			try {
				byte[] decryptedEncoding;
				PBEKeySpec pbeKeySpec;
				SecretKeyFactory keyFactory;
				SecretKey secretKey;
				Cipher cipher;

				pbeKeySpec = new PBEKeySpec(password, salt, iterationCount);
				keyFactory = SecretKeyFactory.getInstance("PBEWithMD5andTripleDES");
				secretKey = keyFactory.generateSecret(pbeKeySpec);
				cipher = Cipher.getInstance("PBEWithMD5andTripleDES/CBC/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, secretKey);
				decryptedEncoding = cipher.doFinal((byte[]) key);
				return decode(decryptedEncoding);
			} catch(InvalidKeyException e) {
				throw new KeyStoreException("Could not decrypt key: "+e.getMessage());
			} catch(NoSuchAlgorithmException e) {
				throw new KeyStoreException("Could not decrypt key: "+e.getMessage());
			} catch(InvalidKeySpecException e) {
				throw new KeyStoreException("Could not decrypt key: "+e.getMessage());
			} catch(NoSuchPaddingException e) {
				throw new KeyStoreException("Could not decrypt key: "+e.getMessage());
			} catch(IllegalStateException e) {
				throw new KeyStoreException("Could not decrypt key: "+e.getMessage());
			} catch(IllegalBlockSizeException e) {
				throw new KeyStoreException("Could not decrypt key: "+e.getMessage());
			} catch(BadPaddingException e) {
				throw new KeyStoreException("Could not decrypt key: "+e.getMessage());
			} catch (IOException e) {
				throw new KeyStoreException("Could not decrypt key: "+e.getMessage());
			} catch (ClassNotFoundException e) {
				throw new KeyStoreException("Could not decrypt key: "+e.getMessage());
			}
		}
	}

	/**
	 * Returns null both for an unknown alias and for an alias holding a certificate entry; only
	 * encrypted key entries are decrypted.
	 */
	public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
		Object entry;

		entry = database.get(alias);
		if (entry == null) return null;
		if (entry instanceof EncryptedKeyStoreKey) {
			try {
				return ((EncryptedKeyStoreKey) entry).decryptKey(password);
			} catch(KeyStoreException e) {
				// A wrong password and corrupt data are not told apart: each failure becomes the
				// same UnrecoverableKeyException, without the cause.
				throw new UnrecoverableKeyException();
			}
		}
		return null;
	}

	/**
	 * Refuses to replace a key entry with a certificate, but overwrites an existing certificate
	 * entry under the alias.
	 */
	public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
		KeyStoreEntry entry = (KeyStoreEntry) database.get(alias);
		if (entry != null && entry instanceof KeyStoreKey) {
			throw new KeyStoreException(Msg.getString("K0185")); //$NON-NLS-1$
		}
		database.put(alias, new KeyStoreCertificate(cert));
	}

	public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
		// Encryption runs before the put, so a failure leaves the alias unchanged. A successful
		// call replaces whatever the alias held, whether certificate or key.
		EncryptedKeyStoreKey entry = new EncryptedKeyStoreKey(key, password, chain);
		database.put(alias, entry);
	}
}
