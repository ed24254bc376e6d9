import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;

import com.ibm.j9.jce.provider.J9JCEProvider;

/**
 * Encrypts the text given on the command line with AES/CBC/PKCS5Padding under a generated key,
 * decrypts it again and prints its HmacSHA1, all through the J9JCE provider.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// Position 1 makes J9JCE the most preferred provider. The getInstance calls below also
		// name it, so they fail if it is absent rather than fall back to another provider.
		Security.insertProviderAt(new J9JCEProvider(), 1);
		// With no argument, args[0] throws ArrayIndexOutOfBoundsException.
		byte[] text = args[0].getBytes("UTF-8");

		SecretKey key = KeyGenerator.getInstance("AES", "J9JCE").generateKey();
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "J9JCE");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] ciphertext = cipher.doFinal(text);
		System.out.println("ciphertext: " + hex(ciphertext));

		// Encrypting without an IV lets CBC pick a random one, which getParameters carries.
		// Decryption fails without that same IV.
		cipher.init(Cipher.DECRYPT_MODE, key, cipher.getParameters());
		System.out.println("decrypted:  " + new String(cipher.doFinal(ciphertext), "UTF-8"));

		Mac mac = Mac.getInstance("HmacSHA1", "J9JCE");
		mac.init(key);
		System.out.println("HmacSHA1:   " + hex(mac.doFinal(text)));
	}

	private static String hex(byte[] bytes) {
		StringBuilder result = new StringBuilder();
		for (byte b : bytes) {
			// A negative byte prints as its unsigned value, e.g. -1 as "ff", so each byte gives
			// two digits.
			result.append(String.format("%02x", b));
		}
		return result.toString();
	}
}
