package com.ibm.tivoli.maximo.skd.applet;

import javax.swing.JComponent;

/**
 * A view of the viewer: its component, made when the view is, and the project's model attached to
 * it. The view's selections are kept by the viewer.
 */
public abstract class View {

	private Viewer viewer;
	private String id;
	private String name;
	private JComponent mainComponent;
	private JComponent component;

	public View(Viewer viewer, String id, String name) {
		this.viewer = viewer;
		this.id = id;
		this.name = name;
	}

	public Viewer getViewer() {
		return viewer;
	}

	public String getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** Sets the view's main component; what the view shows is what mainComponentAboutToBeAdded makes of it. */
	protected void setMainComponent(JComponent mainComponent) {
		this.mainComponent = mainComponent;
		// The shown component is worked out once, here. getComponent stays null until this runs,
		// and a later call replaces it.
		this.component = mainComponentAboutToBeAdded(mainComponent);
	}

	/**
	 * Subclasses override this to wrap the main component. The default shows the main component
	 * itself.
	 */
	protected JComponent mainComponentAboutToBeAdded(JComponent component) {
		return component;
	}

	public JComponent getMainComponent() {
		return mainComponent;
	}

	/** The component the view shows. */
	public JComponent getComponent() {
		return component;
	}

	/** The component whose content the view's users work on. */
	public JComponent getSecondaryComponent() {
		return mainComponent;
	}

	public void initialize() {
	}

	protected abstract void attachModel(Object appletModel);

	public void attachGanttModelToViewComponents() {
	}

	public void detachGanttModelFromViewComponents() {
	}

	public boolean isStylable() {
		return false;
	}

	/** A selection change of the view's objects, passed on to the viewer. */
	public void selectionChanged(Object source, boolean selected) {
		// The view updates its own look before the viewer records the change.
		setSelectedImpl(source, selected);
		viewer.selectionChanged(this, source, selected);
	}

	protected void setSelectedImpl(Object obj, boolean selected) {
	}

	protected void deSelectAllImpl() {
	}
}
