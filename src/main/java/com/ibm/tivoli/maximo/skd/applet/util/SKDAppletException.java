package com.ibm.tivoli.maximo.skd.applet.util;

/**
 * A value that the viewer cannot read, such as a yes or no value in neither of the user's words.
 */
public class SKDAppletException extends Exception {

	private static final long serialVersionUID = 1L;

	public SKDAppletException(String message) {
		// Only a message is kept, so SKDFormat puts the rejected value in it.
		super(message);
	}
}
