package com.ibm.tivoli.maximo.skd.applet.util;

import java.awt.Color;

/**
 * Colors and line styles of the viewer.
 */
public class SKDConstants {

	/** Dash pattern of a constraint's link: 4 pixels drawn, 2 left out. */
	public static final float[] DEFAULT_CONSTRAIN_LINETYPE = { 4f, 2f };

	/** Shading of non-working time over bars and grid. */
	public static final Color NON_WORKING_COLOR = new Color(0xc8, 0xc8, 0xc8);

	/** Background of a selected table row. */
	public static final Color TABLE_SELECTION_BG_COLOR = new Color(0xcc, 0xdd, 0xf5);
}
