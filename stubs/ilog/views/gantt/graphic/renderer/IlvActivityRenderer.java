// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.graphic.renderer;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.gantt.graphic.IlvActivityGraphic;

import java.awt.Graphics;

/** Draws an activity's graphic; bounds are in the screen's pixels. */
public interface IlvActivityRenderer
{
    void draw(Graphics dst, IlvActivityGraphic ag, IlvTransformer t);

    IlvRect getBounds(IlvActivityGraphic ag, IlvTransformer t);

    String getToolTipText(IlvActivityGraphic ag, IlvPoint p, IlvTransformer t);
}
