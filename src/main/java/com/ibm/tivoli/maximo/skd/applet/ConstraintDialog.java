/*
 * A modal dialog that edits one constraint's LEADLAGHOURS property as a duration string. Call
 * setup with the constraint before each showing. OK parses the text in the user's locale, stores
 * the hours as a Double and hides the dialog. A parse error is shown in the dialog, which stays
 * open. Cancel hides the dialog without touching the constraint.
 */
package com.ibm.tivoli.maximo.skd.applet;

import com.ibm.tivoli.maximo.skd.applet.util.SKDAppletException;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;

import ilog.views.gantt.model.general.IlvGeneralConstraint;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits a constraint's lead or lag time in the viewer itself: the hours and minutes typed are
 * kept on the constraint (LEADLAGHOURS) when they read as a duration.
 */
public class ConstraintDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private IlvGeneralConstraint constraint;
	private JTextField leadLag = new JTextField(8);
	/**
	 * It starts as a blank so that pack sizes the dialog with room for an error message.
	 */
	private JLabel error = new JLabel(" ");

	public ConstraintDialog(Frame owner) {
		// Because the dialog is modal, setVisible(true) blocks its caller until OK or Cancel hides
		// it.
		super(owner, SKDUtility.getSKDUtility().getMessage("editconstraint"), true);
		JPanel fields = new JPanel(new GridLayout(0, 2));
		fields.add(new JLabel(SKDUtility.getSKDUtility().getMessage("leadlaghours")));
		fields.add(leadLag);
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> apply());
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> setVisible(false));
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(fields, BorderLayout.NORTH);
		getContentPane().add(error, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	public void setup(IlvGeneralConstraint constraint) {
		this.constraint = constraint;
		Object hours = constraint.getProperty("LEADLAGHOURS");
		// Any value other than a Double, including an absent property, is shown as "0:00".
		leadLag.setText(hours instanceof Double ? SKDUtility.getSKDUtility().getSKDFormat().doubleToDuration(((Double) hours).doubleValue()) : "0:00");
	}

	/**
	 * The field constraint is only set by setup, so setup must have run before OK is pressed.
	 */
	private void apply() {
		SKDUtility skdu = SKDUtility.getSKDUtility();
		try {
			double hours = skdu.getSKDFormat().durationToDouble(leadLag.getText(), skdu.getUserLocale());
			constraint.setProperty("LEADLAGHOURS", Double.valueOf(hours));
			setVisible(false);
		} catch (SKDAppletException e) {
			error.setText(e.getMessage());
		}
	}
}
