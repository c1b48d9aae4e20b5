/*
 * Keeps a weak reference to a web client session and forwards each call to it, so controls can
 * reach the current app, page and event, the HTTP request and response, the user's locale and time
 * zone, the workflow director, long-running operations and warnings. The reference alone does not
 * keep the session reachable. Nothing is cached: every method looks the session up again through
 * getMasterInstance() before delegating.
 */
package psdi.webclient.system.controller;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import psdi.security.UserInfo;
import psdi.util.MXSession;
import psdi.webclient.beans.common.SpellingSessionAdapter;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.session.WebClientSession;
import psdi.workflow.WorkflowDirector;

/**
 * Gives controls access to the web client session they belong to.
 */

public class SessionContext {
	
    /**
     * Set once in the constructor; being weak, this field never by itself stops the session from
     * being garbage collected.
     */
    private WeakReference masterInstance = null;

    public SessionContext(WebClientSession master) {
        masterInstance = new WeakReference(master);
    }

    /**
     * Returns null once the session has been collected; every other method dereferences this
     * result directly, so after that point they throw NullPointerException.
     */
    public WebClientSession getMasterInstance() {
        return (WebClientSession) masterInstance.get();
    }

    public MXSession getMXSession() {
        return getMasterInstance().getMXSession();
    }

    public AppInstance getCurrentApp() {
        return getMasterInstance().getCurrentApp();
    }

    public String getCurrentAppId() {
        return getMasterInstance().getCurrentAppId();
    }

    public String getCurrentPageId() {
        return getMasterInstance().getCurrentPageId();
    }

    public void setCurrentEvent(WebClientEvent e) {
        getMasterInstance().setCurrentEvent(e);
    }

    public WebClientEvent getCurrentEvent() {
        return getMasterInstance().getCurrentEvent();
    }

    /**
     * Unwraps the control instance that handles the current event into its adaptor, and returns
     * null when the session reports no handler.
     */
    public ControlHandler getCurrentEventHandler() {
        ControlInstance ci = getMasterInstance().getCurrentEventHandler();
        return ( ci == null ) ? null : ci.getAdaptorInstance();
    }
    
    public WebClientEvent getLoginEvent() throws IOException {
    	return getMasterInstance().getLoginEvent();
    }

    public void queueRefreshEvent() {
    }

    /**
     * Locale, time zone and user info all come from the UserInfo of the session's MXSession, so
     * they reflect the user of that session at the moment of the call.
     */
    public Locale getLocale() {
        return getMasterInstance().getMXSession().getUserInfo().getLocale();
    }
    
    public TimeZone getTimeZone() {
    	return getMasterInstance().getMXSession().getUserInfo().getTimeZone();
    }
    
    public UserInfo getUserInfo() {
        return getMasterInstance().getMXSession().getUserInfo();
    }
        
    public WorkflowDirector getWorkflowDirector() {
        return getMasterInstance().getWorkflowDirector();
    }

    public AppInstance getPreviousApp() {
        return getMasterInstance().getPreviousApp();
    }

    public AppInstance pop() {
        return getMasterInstance().popApp();
    }

    public HttpServletRequest getRequest() {
        return getMasterInstance().getRequest();
    }

    public HttpServletResponse getResponse() {
        return getMasterInstance().getResponse();
    }

    public void queueEvent(WebClientEvent e) {
        getMasterInstance().queueEvent(e);
    }
    
    /**
     * Both overloads start a long operation on the session for the given bean, one naming the
     * operation by string and one by event; its progress can then be read through haslongOpStarted
     * and haslongOpCompleted.
     */
    public boolean runLongOp(DataBean db, String op)
    {
    	return getMasterInstance().runLongOp(db, op);
    }
    
    public boolean runLongOp(DataBean db, WebClientEvent event)
    {
    	return getMasterInstance().runLongOp(db, event);
    }
    
    public boolean haslongOpStarted()
    {
    	return getMasterInstance().hasLongOpStarted();
    }
    
    public boolean haslongOpCompleted()
    {
    	return getMasterInstance().hasLongOpCompleted();
    }
    
    public SpellingSessionAdapter getSpellSessionAdapter()
    {
    	return getMasterInstance().getSpellSessionAdapter();
    }

	public void setSpellSessionAdapter(SpellingSessionAdapter adapter) 
	{
		getMasterInstance().setSpellSessionAdapter(adapter);
	}

	/**
	 * Returns true if any MXWarnings exist.
	 */
	
	public boolean hasWarnings()
	{
		return getMasterInstance().hasWarnings();
	}
	
	/**
	 * Returns MXWarnings if they exist.
	 */
	
	public ArrayList getWarnings()
	{
		return getMasterInstance().getWarnings();
	}

	/**
	 * Handles any pending warnings.
	 */
	
	public void showLongOpStatus() 
	{	
		// Only forwards to handleMXWarnings(false) on the session; the meaning of the flag is
		// decided there.
		getMasterInstance().handleMXWarnings(false);
	}
}
