package com.ibm.tivoli.maximo.skd.applet.ext;

import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.renderer.IlvActivityBar;

import java.awt.Graphics;

/**
 * An extension of the viewer's activity bars, named by the project's applet extensions: it may
 * change a bar before it is drawn and add lines to its tool tips.
 */
public interface SKDActivityBar {

	/**
	 * Receives the bar before it is drawn, so changes to it show in this drawing.
	 */
	public void draw(IlvActivityBar bar, Graphics dst, IlvActivityGraphic ag, IlvTransformer t);

	/**
	 * Each of the three methods supplies tool tip text for the bar's start, center or end part.
	 */
	public String getToolTipStartText(IlvActivityBar bar, IlvActivityGraphic ag, IlvPoint p, IlvTransformer t);

	public String getToolTipCenterText(IlvActivityBar bar, IlvActivityGraphic ag, IlvPoint p, IlvTransformer t);

	public String getToolTipEndText(IlvActivityBar bar, IlvActivityGraphic ag, IlvPoint p, IlvTransformer t);
}
