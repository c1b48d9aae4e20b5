package com.ibm.tivoli.maximo.skd.applet;

import com.ibm.tivoli.maximo.skd.applet.action.ViewerAbstractAction;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.model.general.IlvGeneralConstraint;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The viewer of a project: its views, the current one, the project's model attached to them and
 * the actions the views enable, which insert or delete constraints of the selected objects.
 */
public class Viewer {

	private SKDViewerApplet applet;
	private List<View> views = new ArrayList<View>();
	private View currentView;
	private AppletGanttModel appletModel;
	private HashMap<String, ViewerAbstractAction> actions = new HashMap<String, ViewerAbstractAction>();
	private List<Object> selection = new ArrayList<Object>();

	public Viewer(SKDViewerApplet applet) {
		this.applet = applet;
		addAction(new ViewerAbstractAction(this, "Action.InsertConstraint") {
			private static final long serialVersionUID = 1L;

			/** A constraint from the first selected activity to the second, finish to start. */
			public void actionPerformed(ActionEvent e) {
				// Only activities count, and other selected objects are skipped. The first two
				// activities in selection order become the constraint's ends.
				List<IlvActivity> activities = new ArrayList<IlvActivity>();
				for (Object selected : selection)
					if (selected instanceof IlvActivity)
						activities.add((IlvActivity) selected);
				// With fewer than two activities, or no model yet, nothing happens.
				if (appletModel != null && activities.size() >= 2)
					appletModel.insertConstraint(activities.get(0), activities.get(1));
			}
		});
		addAction(new ViewerAbstractAction(this, "Action.DeleteConstraint") {
			private static final long serialVersionUID = 1L;

			/** Removes the selected constraints. */
			public void actionPerformed(ActionEvent e) {
				// Iterates over a copy because the loop removes entries from selection.
				for (Object selected : new ArrayList<Object>(selection))
					if (appletModel != null && selected instanceof IlvGeneralConstraint) {
						appletModel.deleteConstraint((IlvGeneralConstraint) selected);
						selection.remove(selected);
					}
			}
		});
	}

	public SKDViewerApplet getApplet() {
		return applet;
	}

	private void addAction(ViewerAbstractAction action) {
		// Actions are keyed by their NAME value, so a second action with the same name replaces
		// the first.
		actions.put((String) action.getValue(ViewerAbstractAction.NAME), action);
	}

	public ViewerAbstractAction getAction(String name) {
		return actions.get(name);
	}

	public void addView(View view) {
		views.add(view);
		// The first view added becomes the current one.
		if (currentView == null)
			currentView = view;
	}

	public View getCurrentView() {
		return currentView;
	}

	public AppletGanttModel getAppletModel() {
		return appletModel;
	}

	/** Attaches the model to every view. */
	public void setAppletModel(AppletGanttModel appletModel) {
		this.appletModel = appletModel;
		// Only views added before this call get the model; addView does not attach it.
		for (View view : views)
			view.attachModel(appletModel);
	}

	/** Objects selected in the views, in the order they were selected. */
	public List<Object> getSelection() {
		// This is the live list, so changes made through it change the viewer's selection.
		return selection;
	}

	void selectionChanged(View view, Object source, boolean selected) {
		// Selecting an object that is already selected keeps its first position, so the list never
		// holds duplicates.
		if (selected && !selection.contains(source))
			selection.add(source);
		else if (!selected)
			selection.remove(source);
	}
}
