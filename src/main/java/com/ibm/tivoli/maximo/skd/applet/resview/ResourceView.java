package com.ibm.tivoli.maximo.skd.applet.resview;

import com.ibm.tivoli.maximo.skd.applet.AppletGanttModel;

import java.awt.Component;

/**
 * A view shown as one tab of a ResourceViewContainer. The container calls deactivate on the old
 * view and activate on the new one when the tab selection changes.
 */
public interface ResourceView {
	public Component initializeView();

	public void attachModel(AppletGanttModel gantModel);
	
	public void setResourceViewContext(ResourceViewContext viewObj);

    public void setDividerLocation(int dividerLoc);
    
    public void print();

    public void printPreview();

    public void printSetup();

    public void attachGanttModelToViewComponents();

    public void detachGanttModelFromViewComponents();

    public void activate(); //activate is called when the ResourceView object is attached(selected) in the container.

    public void deactivate();  //deactivate is called when the ResourceView object is deattached(unselected) in the container.
}
