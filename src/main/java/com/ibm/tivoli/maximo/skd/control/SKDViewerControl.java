package com.ibm.tivoli.maximo.skd.control;

import java.lang.reflect.InvocationTargetException;

import psdi.util.MXException;
import psdi.webclient.controls.TabGroup;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.beans.DataBeanListener;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.DatasrcInstance;
import psdi.webclient.system.controller.PageInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.session.WebClientSession;

/**
 * The Viewer Control.
 *
 */
public class SKDViewerControl extends DatasrcInstance implements DataBeanListener {
    
    /**
     * Flags below are set by events and consumed in render, so data changes only reach the applet
     * on the next render pass.
     */
    boolean appletVisible = false;      // If the applet is visible (ie, is this tab selected?)
    boolean refreshVisibility = false;  // If the applet visibility needs to be refreshed
    boolean setCursor = false;          // If the applet should change the mouse cursor to the FINGER
    String error = null;                // Error message to display, if any
    String processId = null;            // Process name, if any
    boolean delayedChange = false;      // Delayed change for data bean notification
    boolean filterApplied = false;      // whether the filter has been applied.
    boolean constraintEdited = false;   // whether a constraint has been edited.
    boolean refreshProjectData = true;  // Flag to force refresh the project data.
    
    /**
     * Data changes are deferred until render so the applet refreshes once per request.
     */
    public void dataChangedEvent(DataBean speaker) {
        delayedChange = true;
    }
    
    /**
     * Whether the viewer needs to refresh project data. Resets the flag.
     * 
     * @return	true if the project data needs to be refreshed
     */
    public boolean needToRefreshProjectData(){
        // Reading the flag also clears it, so only the first caller after a structure change sees
        // true.
        boolean needToRefresh = refreshProjectData;
        refreshProjectData = false;
        return needToRefresh;   
    }

    /**
     * A structure change marks the control changed at once and drops any pending delayed change,
     * since a full project refresh covers it.
     */
    public void structureChangedEvent(DataBean speaker) {
        setChangedFlag(true);
        delayedChange = false;
        refreshProjectData = true;
    }

    public void initialize() {

        super.initialize();
        
        appletVisible = false;
        refreshVisibility = false;
        processId = null;
        error = null;
        
        // Listens to its own bean plus the node and action beans named by the control properties;
        // each of those properties must name an existing data source.
        getDataBean().addListener(this);
        AppInstance app = getWebClientSession().getCurrentApp();
        app.getDataBean(getProperty("nodedatasrc")).addListener(this);
        app.getDataBean(getProperty("actiondatasrc")).addListener(this);
    }

    public boolean getAppletVisible() {
        return appletVisible;
    }
    
    public void setAppletVisible(boolean vis) {
        appletVisible = vis;
    }
    
    public boolean getRefreshVisibility() {
        return refreshVisibility;
    }

    public void setRefreshVisibility(boolean vis) {
        refreshVisibility = vis;
    }
    
    /**
     * Show the error carried by the current event: an exception is shown in a
     * message box, a string is stored as the error message.
     * 
     */
    public int showerror() {
        
        WebClientSession wcs = getWebClientSession();
        WebClientEvent currentEvent = wcs.getCurrentEvent();
        Object eventValue = wcs.getCurrentEvent().getValue();
        // Values that are neither an exception nor a string are ignored.
        if (eventValue instanceof MXException)
            wcs.showMessageBox(currentEvent, (MXException)eventValue);
        else if (eventValue instanceof String) {
            setError((String)eventValue);
            setChangedFlag(true);
        }
        
        return 1;
    }
    
    /**
     * Check to see if the applet should be made visible, depending on which tab
     * was selected.
     * 
     */
    public int checkVisibility() {

        PageInstance currentPage = getPage();
        TabGroup maintab = (TabGroup) currentPage.getControlInstance("maintabs");
        // The applet is visible only while the maintabs tab group exists and its current tab has
        // id viewer.
        boolean shouldAppVis = (maintab != null && (maintab.getCurrentTab().getId().equalsIgnoreCase("viewer"))); 
        // Visibility changes only trigger a refresh when the state actually flips.
        if (shouldAppVis != getAppletVisible()) {
            setAppletVisible(shouldAppVis);
            setRefreshVisibility(true);
            setChangedFlag();
        }
        
        return 1;
    }
    
    public int acceptselect() {
        // A select also asks the applet to switch to the finger cursor.
        setSetCursor(true);
        setChangedFlag(true);

        return 1;
    }
    /**
     * Get the error message (if any) returned by the applet.  
     */
    public String getError() {
        return error;
    }

    /**
     * Set the error message returned by the applet. 
     */
    public void setError(String error) {
        this.error = error;
    }
    /**
     * Get the the applet process id.  
     */
    public String getProcessId() {
        return processId;
    }

    /**
     * Set the applet process id.
     */
    public void setProcessId(String processId) {
        this.processId = processId;
    }
    
    /**
     * Mark that the applet should be refreshed with new data before the page is rendered.
     */
    public int updateapplet() {
        delayedChange = true;
        return 1;
    }
    
    /**
     * If the applet should change the cursor to the FINGER cursor.
     */
    public boolean isSetCursor() {
        return setCursor;
    }

    /**
     * True if the applet should change the cursor to the FINGER cursor.
     */
	public void setSetCursor(boolean setCursor) {
		this.setCursor = setCursor;
	}

	/**
     * Called before the GUI render phase.
     */
	public int render() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        checkVisibility();
        AppInstance app = getWebClientSession().getCurrentApp();
        // A delayed change is applied only when no dialog is stacked over the page; otherwise it
        // stays pending for a later render.
        if (delayedChange && app.getPageStack().size() == 1) {
            setChangedFlag(true);
            setRefreshVisibility(true);
            delayedChange = false;
        }	    
        return super.render();
    }
	
	public int applyfilter()
		{
	    filterApplied = true;
	    // Changing the filter or constraint flag clears the control flags as well.
	    clearFlags();
	    return 1;
	}

	/**
	 * Force the apply filter flag.
	 * 
	 * @param newVal	new value to set on filter applied flag
	 */
	public void setApplyFilter(boolean newVal)
	{	
	    filterApplied = newVal;
	    clearFlags();
	}

	/**
	 * Whether the filter has been applied.
	 * 
	 * @return	true if the filter has been applied, false if not
	 */
	public boolean isfilterapplied()
	{	
		return filterApplied;
	}
	
	public int applyconstraint()
	{
	    constraintEdited = true;
	    clearFlags();
	    return 1;
	}

	/**
	 * Force the constraint edited flag.
	 * 
	 * @param newVal	new value to set on constraint edited flag
	 */
	public void setConstraintEdited(boolean newVal)
	{	
	    constraintEdited = newVal;
	    clearFlags();
	}
	
	/**
	 * Whether a constraint has been edited.
	 * 
	 * @return	true if a constraint has been edited, false if not
	 */
	public boolean wasConstraintEdited()
	{	
		return constraintEdited;
	}
}
