/*
 * Base for the viewer's actions. The name given becomes the action's NAME value, which serves as
 * its lookup key, and the owning viewer is kept for subclasses.
 */
package com.ibm.tivoli.maximo.skd.applet.action;

import com.ibm.tivoli.maximo.skd.applet.Viewer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * An action of the viewer, found by its name (Action.InsertConstraint, ...).
 */
public abstract class ViewerAbstractAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private Viewer viewer;

	protected ViewerAbstractAction(Viewer viewer, String name) {
		// AbstractAction stores the name under NAME, which is also a button's default text.
		super(name);
		this.viewer = viewer;
	}

	public Viewer getViewer() {
		return viewer;
	}

	public abstract void actionPerformed(ActionEvent e);
}
