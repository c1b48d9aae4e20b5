package com.ibm.tivoli.maximo.skd.applet.util;

import java.net.URL;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Icons read from the class path, each read once.
 */
public class ImageUtilities {

	private static HashMap<String, Icon> icons = new HashMap<String, Icon>();

	/**
	 * The icon of the resource named relative to the class (or absolute with a leading /); null
	 * when there is no such resource.
	 */
	public static synchronized Icon getIcon(Class<?> c, String name) {
		// Uses containsKey rather than get, so a missing resource's null is cached too and not
		// looked up again.
		if (icons.containsKey(name))
			return icons.get(name);
		URL url = c.getResource(name);
		Icon icon = url == null ? null : new ImageIcon(url);
		// Keyed by name alone, so the same relative name asked from two classes gives the icon
		// found first.
		icons.put(name, icon);
		return icon;
	}
}
