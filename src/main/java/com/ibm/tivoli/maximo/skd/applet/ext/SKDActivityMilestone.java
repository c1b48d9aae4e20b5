package com.ibm.tivoli.maximo.skd.applet.ext;

import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.renderer.IlvActivitySymbol;

import java.awt.Graphics;

/**
 * An extension of the viewer's milestones: it may change a milestone's symbol before it is drawn
 * and add lines to its tool tip.
 */
public interface SKDActivityMilestone {

	/**
	 * Receives the symbol before it is drawn, so changes to it show in this drawing.
	 */
	public void draw(IlvActivitySymbol milestone, Graphics dst, IlvActivityGraphic ag, IlvTransformer t);

	/**
	 * The text to add for the point p.
	 */
	public String getToolTipText(IlvActivitySymbol milestone, IlvActivityGraphic ag, IlvPoint p, IlvTransformer t);
}
