package com.ibm.tivoli.maximo.skd.applet.graphic.renderer;

import com.ibm.tivoli.maximo.skd.applet.util.SKDAppletException;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * Edits an activity's start time as the user types dates and times; a text that is not one stays
 * in the editor, outlined in red, and is not given to the activity.
 */
public class SKDStartDateCellEditor extends DefaultCellEditor {

	private static final long serialVersionUID = 1L;

	public SKDStartDateCellEditor() {
		super(new JTextField());
	}

	public boolean stopCellEditing() {
		JTextField field = (JTextField) getComponent();
		SKDUtility skdu = SKDUtility.getSKDUtility();
		try {
			// The text is parsed only to check it; super passes on the text itself.
			skdu.getSKDFormat().stringToDateTime(field.getText(), skdu.getUserLocale(), skdu.getUserTimeZone());
		} catch (SKDAppletException e) {
			field.setBorder(BorderFactory.createLineBorder(Color.red));
			// Returning false keeps the editor open on the text.
			return false;
		}
		// Clears the red outline left by an earlier failed attempt.
		field.setBorder(BorderFactory.createEmptyBorder());
		return super.stopCellEditing();
	}
}
