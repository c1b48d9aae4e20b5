/*
 * Draws a constraint link that offers a one-item popup menu for editing it. Choosing the item
 * collects the constraint's endpoint names, type number and lead-lag time into a table. It then
 * registers the constraint on the applet as the one being edited and sends an editconstraint event
 * through the shared utility. Mirrored GUIs get a right-to-left item and a menu that the graphic
 * shows itself.
 */
package com.ibm.tivoli.maximo.skd.applet.graphic;

import com.ibm.tivoli.maximo.skd.applet.ConstraintDialog;
import com.ibm.tivoli.maximo.skd.applet.SKDViewerApplet;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;

import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.IlvConstraintGraphic;
import ilog.views.gantt.model.general.IlvGeneralConstraint;
import ilog.views.swing.IlvPopupMenuManager;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.UUID;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

public class SKDConstraintGraphic extends IlvConstraintGraphic {

	private static final long serialVersionUID = UUID.randomUUID().hashCode();

	public SKDConstraintGraphic(IlvActivityGraphic from, IlvActivityGraphic to, IlvConstraint constraint) {
		super(from, to, constraint);
	}

	 /**
	  * In normal mode this returns the menu for the popup manager to show. In mirrored mode it
	  * shows the menu itself, shifted left by its width so its right edge sits at the click, and
	  * returns null.
	  */
	 public JPopupMenu getPopupMenu(IlvPoint p, IlvTransformer t,
             IlvManagerView view,
             IlvPopupMenuManager popupManager) {

		 JPopupMenu popup = new JPopupMenu();

		 JMenuItem menuItem = new JMenuItem(SKDUtility.getSKDUtility().getMessage("editconstraint"));
		 menuItem.addActionListener(new PopupActionListener((IlvGeneralConstraint) getConstraint()));

		 if (SKDUtility.getSKDUtility().isGUIMirrored()) {
			 menuItem.setHorizontalAlignment(SwingConstants.RIGHT);
			 menuItem.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		 }
		 popup.add(menuItem);

		// is the GUI mirrored?
		if (SKDUtility.getSKDUtility().isGUIMirrored()) {

			 int menulen = (int) popup.getPreferredSize().getWidth();
			 // Example: a click at x=500 with a menu 150 wide shows the menu at x=350; a zero
			 // width falls back to 200.
			 if (menulen == 0) menulen = 200; // in case of screwie menu, make sure isnt too far left
			 popup.show(view, (int) p.getX() - menulen, (int) p.getY());
			 return null;
		} else {
			// we are in normal mode
    		return popup;
		}
	 }

	 /**
	  * Keeps the constraint captured when the menu was built, for use when the item is chosen.
	  */
	 class PopupActionListener implements ActionListener {

		 IlvGeneralConstraint constraint = null;

		 PopupActionListener(IlvGeneralConstraint constraint) {
			 this.constraint = constraint;
		 }

	    public void actionPerformed (ActionEvent e) {

	    	SKDUtility skdu = SKDUtility.getSKDUtility();
	    	boolean useOldDialog = false;
	    	if (useOldDialog) {
		        SKDViewerApplet applet = skdu.getApplet();
		        Component ancestor = applet.findParentFrame();
		        ConstraintDialog cDialog = null;
		        cDialog = new ConstraintDialog((Frame)ancestor);
		        cDialog.setup(constraint);
		        cDialog.setVisible(true);
	    	}
	    	else {
	    		// Hashtable rejects null values, so both activity properties must hold activities
	    		// that have names. The type is sent as the integer from getConstraintTypeInt, in
	    		// string form.
	    		Hashtable<String, String> values = new Hashtable<String,String>();

	    		values.put("source", ((IlvActivity)constraint.getProperty("fromActivity")).getName());
	    		values.put("target", ((IlvActivity)constraint.getProperty("toActivity")).getName());

	    		values.put("constrainttype", skdu.getConstraintTypeInt(constraint.getType()).toString());

	    		//Here process the leadlag time
	    		Object hours = constraint.getProperty("LEADLAGHOURS");
	        	// This uses the same lead-lag handling as the tooltip: a missing or empty value
	        	// becomes 0:00, a Double becomes duration text, and any other type adds no
	        	// leadlaghours entry.
	        	if ((hours == null) || (hours instanceof String) && (hours.equals("") == true) ){
	        		values.put("leadlaghours", "0:00");
	        	}else  if ((hours != null) && (hours instanceof Double)){
	            	Double duration = (Double) constraint.getProperty("LEADLAGHOURS");
	            	if (duration != null) {
	            		String dur = skdu.getSKDFormat().doubleToDuration(duration);
	            		values.put("leadlaghours", dur);
	            	}
	            	else {
	            		values.put("leadlaghours", "0:00");
	            	}
	        	}

	        	// Registers the constraint on the applet before the event is sent, so the applet
	        	// already holds it when the edit request goes out.
	        	skdu.getApplet().setConstraintForEdit(constraint);

	        	skdu.sendEvent("editconstraint", skdu.getAppName(), values);

	    	}

	    }
	 }
}
