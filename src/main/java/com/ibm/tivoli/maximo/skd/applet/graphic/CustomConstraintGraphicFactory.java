/*
 * Builds the graphics that draw dependency links between activities in the Gantt chart, returning
 * an anonymous SKDConstraintGraphic subclass made for each constraint. That subclass picks which
 * bar edge each end of the link attaches to from the constraint type, and centres each end
 * vertically on its bar, using the custom renderer's bounds where that renderer is in use. It also
 * produces an HTML tooltip naming both activities, the start/end pairing and the lead-lag time,
 * right-aligned when the GUI is mirrored. The factory then sets the line colour, the end-segment
 * length, the connection type and an arrow size derived from that segment length.
 */
package com.ibm.tivoli.maximo.skd.applet.graphic;

import com.ibm.tivoli.maximo.skd.applet.graphic.renderer.CustomActivityRenderer;
import com.ibm.tivoli.maximo.skd.applet.util.SKDConstants;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvConstraintType;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.IlvConstraintGraphic;
import ilog.views.gantt.graphic.IlvConstraintGraphicFactory;
import ilog.views.gantt.graphic.renderer.IlvActivityRenderer;
import ilog.views.gantt.model.general.IlvGeneralConstraint;

import java.awt.Color;

/**
 * Supplies constraint graphics to the Gantt chart; it has no fields, so each call builds an
 * independent graphic.
 */
public class CustomConstraintGraphicFactory implements IlvConstraintGraphicFactory {
    public IlvConstraintGraphic createConstraintGraphic(IlvActivityGraphic from,
    													IlvActivityGraphic to,
    													IlvConstraint     constraint) {

    	float[] esLineType     = SKDConstants.DEFAULT_CONSTRAIN_LINETYPE;
    	float[] ssLineType     = SKDConstants.DEFAULT_CONSTRAIN_LINETYPE;
    	float[] eeLineType     = SKDConstants.DEFAULT_CONSTRAIN_LINETYPE;
    	float[] seLineType     = SKDConstants.DEFAULT_CONSTRAIN_LINETYPE;

    	SKDUtility skdu = SKDUtility.getSKDUtility();


    	SKDConstraintGraphic cg =
    		new SKDConstraintGraphic(from, to, constraint) {
    			// Fills src and dst in place: x comes from the bar edge named by the constraint
    			// type, and y is the vertical middle of each bar. The first word of the type names
    			// the source edge and the second names the target edge, with START meaning the
    			// left edge and END the right edge; a type outside the four leaves x untouched.
    			public void getConnectionPoints(IlvPoint src, IlvPoint dst, IlvTransformer t) {

    				// Assess the source, destination and constraint types.
    				IlvActivityGraphic srcGraphic = (IlvActivityGraphic) getFrom();
    				IlvActivityGraphic dstGraphic = (IlvActivityGraphic) getTo();
    				IlvRect srcBox = srcGraphic.boundingBox(t);
    				IlvRect dstBox = dstGraphic.boundingBox(t);

    				IlvConstraintType constraintType = getConstraint().getType();
    				if (constraintType == IlvConstraintType.START_END) {
    					src.x = srcBox.x;
    					dst.x = dstBox.x + dstBox.width;
    				} else if (constraintType == IlvConstraintType.START_START) {
    					src.x = srcBox.x;
    					dst.x = dstBox.x;
    				} else if (constraintType == IlvConstraintType.END_START) {
    					src.x = srcBox.x + srcBox.width;
    					dst.x = dstBox.x;
    				} else if (constraintType == IlvConstraintType.END_END) {
    					src.x = srcBox.x + srcBox.width;
    					dst.x = dstBox.x + dstBox.width;
    				}


    				// The boxes are replaced only after x is fixed, so a custom renderer's bounds
    				// change just the vertical position; other renderers keep the plain bounding
    				// box.
    				IlvActivityRenderer srcRenderer = srcGraphic.getActivityRenderer();
    				if (srcRenderer instanceof CustomActivityRenderer) {
    					CustomActivityRenderer carenderer = (CustomActivityRenderer) srcRenderer;
    					srcBox = carenderer.getBounds(srcGraphic, t);
    				}
    				IlvActivityRenderer dstRenderer = dstGraphic.getActivityRenderer();
    				if (dstRenderer instanceof CustomActivityRenderer) {
    					CustomActivityRenderer carenderer = (CustomActivityRenderer) dstRenderer;
    					dstBox = carenderer.getBounds(dstGraphic, t);
    				}
    				// Example: a box at y=10 with height 20 puts the link end at y=20.
    				src.y = srcBox.y + srcBox.height/2;
    				dst.y = dstBox.y + dstBox.height/2;
    			}

                // Builds the tooltip from localized titles: the two activity names come first,
                // joined by an HTML line break, and makeTooltipText then wraps them with the type
                // pairing and the lead-lag line.
                public String getToolTipText(IlvPoint p, IlvTransformer t) {

                	SKDUtility skdu = SKDUtility.getSKDUtility();

                	String startTitle = skdu.getMessage("constraintstart");
                	String endTitle = skdu.getMessage("constraintend");
                	String leadlagtitle = skdu.getMessage("leadlagtime");

                	IlvGeneralConstraint constraint = (IlvGeneralConstraint) getConstraint();
                	IlvConstraintType constraintType =
                		constraint.getType();

                	String fromname = ((IlvActivityGraphic) getFrom()).getActivity().getName();
                	String toname = ((IlvActivityGraphic) getTo()).getActivity().getName();
                	String tipText = fromname + "<br>" + toname;

                	//Here process the leadlag time
                	String leadlaghours = null;
                	Object hours = constraint.getProperty("LEADLAGHOURS");
                	// A missing or empty-string LEADLAGHOURS shows as 0:00, while a Double is
                	// turned into duration text by the shared format helper.
                	if ((hours == null) || (hours instanceof String) && (hours.equals("") == true) ){
                		leadlaghours = "0:00";
                	}else  if ((hours != null) && (hours instanceof Double)){
                    	Double duration = (Double) constraint.getProperty("LEADLAGHOURS");
                    	if (duration != null) {
                    		String dur = skdu.getSKDFormat().doubleToDuration(duration);
                    		leadlaghours = dur;
                    	}
                    	else {
                    		leadlaghours = "0:00";
                    	}
                	}

                	// Each constraint type maps to a from-to title pair; for example, END_START
                	// yields endTitle-startTitle above the lead-lag line.
                	if (constraintType == IlvConstraintType.END_START) {
                		tipText = makeTooltipText(tipText, endTitle, startTitle, leadlagtitle, leadlaghours);
                	}
                	if (constraintType == IlvConstraintType.START_START) {
                		tipText = makeTooltipText(tipText, startTitle, startTitle, leadlagtitle, leadlaghours);
    				}
    				else if (constraintType == IlvConstraintType.END_END) {
                		tipText = makeTooltipText(tipText, endTitle, endTitle, leadlagtitle, leadlaghours);
                	}
                	else if (constraintType == IlvConstraintType.START_END) {
                		tipText = makeTooltipText(tipText, startTitle, endTitle, leadlagtitle, leadlaghours);
                	}
        			return tipText;
                }

                // Wraps the text in HTML so that Swing renders the line breaks. In mirrored mode
                // the block is right-aligned and the lead-lag value comes before its title;
                // otherwise the title comes first.
                private String makeTooltipText(String tipText,
                							String typeA,
                							String typeB,
                							String leadlagtitle,
                							String leadlaghours) {

                	String newTipText = "";

                	if (SKDUtility.getSKDUtility().isGUIMirrored()) {
            			newTipText = "<HTML>" +
            		    "<p align=\"right\">" +
            		     typeA + "-" + typeB +
            		    "<br>" +
            		    leadlaghours + " " + leadlagtitle +
            		    "<br>" +
            			tipText +
            			"</p>"+
            			"</HTML>";
            		}
            		else {
                    	newTipText = "<HTML>" +
            		      typeA + "-" + typeB +
            		      "<br>" +
            		      leadlagtitle + " " + leadlaghours +
            		      "<br>" +
            			  tipText +
            			  "</HTML>";
            		}

                	return newTipText;
                }

        };

        // Reads the line colour from the viewer property constraint.line, with ff4444 as the
        // default text; all four constraint types then share this one colour.
        Color constraintColor = skdu.decodeColor(skdu.getViewerProperty("constraint.line", "ff4444"));

        Color esTypeColor = constraintColor;
        Color ssTypeColor = constraintColor;
        Color eeTypeColor = constraintColor;
        Color seTypeColor = constraintColor;
        // The arrow size set below is derived from this length, so this length must be set first.
        cg.setHorizontalExtremitySegmentLength(20);
        cg.setConnectionType(1);


        if (constraint.getType() == IlvConstraintType.END_START) {
        	cg.setForeground(esTypeColor);
        }
        if (constraint.getType() == IlvConstraintType.START_START) {
        	cg.setForeground(ssTypeColor);
        } else if (constraint.getType() == IlvConstraintType.END_END) {
        	cg.setForeground(eeTypeColor);
        } else if (constraint.getType() == IlvConstraintType.START_END) {
        	cg.setForeground(seTypeColor);
        }
        // The arrow size is one sixth of the segment length of 20 set above.
        cg.setArrowSize(cg.getHorizontalExtremitySegmentLength()/6);

        return cg;
    }
}
