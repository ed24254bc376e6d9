/*
 * Stands in for a part of the class library that is not in this repository: a privileged action
 * that reads one system property.
 */
package com.ibm.oti.util;

import java.security.PrivilegedAction;

public class PriviAction implements PrivilegedAction {

	private final String property;

	public PriviAction(String property) {
		this.property = property;
	}

	public Object run() {
		return System.getProperty(property);
	}
}
