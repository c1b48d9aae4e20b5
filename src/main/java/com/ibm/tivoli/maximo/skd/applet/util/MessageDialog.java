package com.ibm.tivoli.maximo.skd.applet.util;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Tells the user of an error.
 */
public class MessageDialog {

	/**
	 * Shows the error's message over the component, or logs it where there is no screen.
	 */
	public static void showException(Component parent, Throwable t) {
		// Some exceptions have no message, and toString then gives at least the class name.
		String message = t.getMessage() == null ? t.toString() : t.getMessage();
		// With no screen, JOptionPane would throw HeadlessException, so the message goes to
		// standard error.
		if (java.awt.GraphicsEnvironment.isHeadless()) {
			System.err.println(message);
			return;
		}
		JOptionPane.showMessageDialog(parent, message, SKDUtility.getSKDUtility().getMessage("error"), JOptionPane.ERROR_MESSAGE);
	}
}
