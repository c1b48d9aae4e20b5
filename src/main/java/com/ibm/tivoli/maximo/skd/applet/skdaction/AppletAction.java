/*
 * Wraps one named action. On construction it loads the matching client-side action class through
 * AppletActionProcessor; invokeAction then calls the action on the server and passes the reply to
 * that instance, and isActionEnabled asks the same instance. If loading fails, the error is logged
 * and actionInstance stays null: invocations still reach the server, but the reply is not
 * processed and isActionEnabled returns false.
 */
package com.ibm.tivoli.maximo.skd.applet.skdaction;

import com.ibm.tivoli.maximo.skd.applet.util.MessageDialog;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;

public class AppletAction {
	
	
	String projectId=null;
	String actionName=null;
	String objectName=null;
	String skdObjectName=null;
	
	Object actionObject = null;
	Object enableObject = null;
	
	AppletActionInterface actionInstance = null;
	
	
	public AppletAction(String projectId, String actionName, String objectName, String skdObjectName) {
		this.projectId = projectId;
		this.actionName = actionName;
		this.objectName = objectName;
		this.skdObjectName = skdObjectName;
		
		//load the class instance..
		SKDUtility skdu = SKDUtility.getSKDUtility();
		try {
			// Returns null when no action info matches the three names; a failure here is logged
			// and does not stop construction.
			actionInstance = AppletActionProcessor.getActionClassInstance(projectId, actionName, objectName, skdObjectName);
		}
		catch(Throwable t) {
			skdu.logDebugMessage(t);
		}
	}
	
	
	/**
	 * Call the action class method in the server side to perform the action.
	 * @param actionObject
	 * @param saveBeforeAction
	 */
	public void invokeAction(Object actionObject, boolean saveBeforeAction) {
		SKDUtility skdu = SKDUtility.getSKDUtility();
		try {
			Object retObj = AppletActionProcessor.invokeAction(projectId, actionName, objectName, skdObjectName, actionObject, saveBeforeAction);
			// The server can reply with an Exception; it is rethrown so it gets the same
			// log-and-dialog handling as a local failure.
			if(retObj != null && retObj instanceof Exception) {
				Exception ee = (Exception) retObj;				
				throw ee;
			}

			if(actionInstance != null) {
			    actionInstance.processActionResponse(retObj);
			} else {
			    if(skdu.isDebugMode()) skdu.logDebugMessage("AppletActionProcessor actionInstance is null in invokeAction");
			}

		}
		catch(Exception t) {
			skdu.logDebugMessage(t);
			// Errors are shown to the user through the applet and not passed to the caller.
			MessageDialog.showException(skdu.getApplet(), t);			
		}
	}
	
	
	/**
	 * Returns false when no instance was loaded or when isEnabled throws.
	 */
	public boolean isActionEnabled(Object enableObject) {
		boolean actEnabled = false;
		SKDUtility skdu = SKDUtility.getSKDUtility();
		try {
		    if(actionInstance != null) {
			actEnabled = actionInstance.isEnabled(enableObject);
		    }
			
			if(skdu.isDebugMode()) skdu.logDebugMessage("AppletActionProcessor: Action Name "+actionName+" isActionEnabled return "+actEnabled);
		}
		
		catch(Throwable t) {
			
			skdu.logDebugMessage(t.getMessage(), t);
		}
		
		return actEnabled;
	}
	
	
	
}
