/*
 * Handles an edit-constraint dialog and converts between the viewer's numeric constraint codes 1
 * to 4 and the codes FS, FF, SS and SF. initialize preloads the SKDEditConstraintSet from the
 * source, target, constrainttype and leadlaghours request parameters. setconstraint builds a
 * constrainttype and duration string from the edited record, stores it in EDITCONSTRAINTVALUES,
 * queues applyconstraint for the viewer and closes the dialog.
 */
package com.ibm.tivoli.maximo.skd.beans;

import com.ibm.tivoli.maximo.skd.app.virtual.SKDEditConstraintSet;

import java.rmi.RemoteException;
import java.util.Hashtable;

import psdi.mbo.MboRemote;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;

public class SKDEditConstraintDialogBean extends psdi.webclient.system.beans.DataBean {

	/**
	 * Column 0 holds the numeric code and column 1 the two-letter code; both lookup methods scan
	 * this same table.
	 */
	private final String[][] CONTRAINT_TYPES = { { "1", "FS"},
			   									 { "2", "FF"},
			   									 { "3", "SS"},
			   									 { "4", "SF"} };

    protected void initialize() throws MXException, RemoteException {
    	clientSession.getCurrentEvent().getParameters();
    	// The preload and super.initialize both run only when the set has no current record, so an
    	// existing record is left untouched.
    	if ( mboSetRemote.getMbo() == null){
	    	String source = clientSession.getRequestParameter("source");
	        String target = clientSession.getRequestParameter("target");	        
	        String constrainttype = clientSession.getRequestParameter("constrainttype");
	        String leadlaghours = clientSession.getRequestParameter("leadlaghours");
	        
	        // pre-populate the EditConstraintSet with the constraint information.
	        SKDEditConstraintSet constraintSet = (SKDEditConstraintSet) mboSetRemote;
	        Hashtable<String,String> htValues = new Hashtable<String, String>();
	        htValues.put("source", source);
	        htValues.put("target", target);
	        // An unknown or missing code falls back to FS; for example "3" maps to SS.
	        htValues.put("constrainttype", getConstraintMaximoValue(constrainttype));	        
	        htValues.put("leadlaghours", leadlaghours);
	        
	        constraintSet.preSetValues(htValues);
	        
	        super.initialize();
    	}
    }
    
    public int setconstraint() throws MXException, RemoteException {
		String valuesForApplet = getValuesForApplet();
		
		DataBean appbean = app.getAppBean();		
		((SKDProjectAppBean) appbean).setValue("EDITCONSTRAINTVALUES", valuesForApplet);
		clientSession.queueEvent(new WebClientEvent("applyconstraint", (String) app.get("skdviewerId"), null, clientSession));
		WebClientRuntime.sendEvent(new WebClientEvent("dialogclose", app.getCurrentPageId(), "NOREFRESH", clientSession));
		return 1;
    }
    
	public String getValuesForApplet() throws RemoteException, MXException {
		String newValues = null;
		
		MboRemote editMbo = mboSetRemote.getMbo();
		// With no current record an empty string is returned and stored.
		if(mboSetRemote.getMbo() == null){
			return "";
		}
		// The displayed value is first converted to its PRECRELTYPE internal value and then mapped
		// to a number; for example internal SF yields "4", and anything unmatched yields "1".
		String constraintType = getConstraintILogValue(MXServer.getMXServer().getMaximoDD().getTranslator().toInternalString("PRECRELTYPE", editMbo.getString("constrainttype")));
		String duration = editMbo.getString("leadlaghours");
		// Example result: constrainttype=2, the separator, then duration=8.
		newValues = "constrainttype=" + constraintType + "\ufffd" + "duration=" + duration;
		return newValues;
	}
	
	private String getConstraintMaximoValue(String contraintTypeInternalValue) {
		String maxValue = "FS";	// default Finish to Start
		int len = CONTRAINT_TYPES.length;
		for (int i = 0; i < len; i++) {
			if (CONTRAINT_TYPES[i][0].equals(contraintTypeInternalValue)) {
				maxValue = CONTRAINT_TYPES[i][1];
				break;
			}
		}
		return maxValue;
	}
	
	private String getConstraintILogValue(String contraintTypeMaximoValue) {
		String ilogValue = "1";	// default Finish to Start
		int len = CONTRAINT_TYPES.length;
		for (int i = 0; i < len; i++) {
			if (CONTRAINT_TYPES[i][1].equals(contraintTypeMaximoValue)) {
				ilogValue = CONTRAINT_TYPES[i][0];
				break;
			}
		}
		return ilogValue;
	}
}
