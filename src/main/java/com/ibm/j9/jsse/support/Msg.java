package com.ibm.j9.jsse.support;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Gives the texts of the SSL socket messages, read from the messages file of this package.
 */
public final class Msg {

	/**
	 * Loaded once, at class initialisation. A missing file makes getBundle throw, so the class
	 * cannot be used.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.ibm.j9.jsse.support.messages"); //$NON-NLS-1$

	private Msg() {
	}

	/**
	 * Returns the message for the key, or the key itself when the file has no entry for it.
	 */
	public static String getString(String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns the message for the key with {0} replaced by the argument.
	 */
	public static String getString(String key, Object arg) {
		// Only the literal "{0}" is substituted, every occurrence. A null argument yields "null".
		return getString(key).replace("{0}", String.valueOf(arg)); //$NON-NLS-1$
	}
}
