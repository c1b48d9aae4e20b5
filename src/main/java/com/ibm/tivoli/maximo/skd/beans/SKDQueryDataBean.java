/*
 * Lets only the creator of the scheduling project (CREATEBY on the application's main record) add
 * or select queries. Any other user gets a scheduler error that names the creator, and that name
 * is wrapped for bidirectional text when bidi is enabled.
 */
package com.ibm.tivoli.maximo.skd.beans;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.BidiUtils;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.WebClientEvent;

/**
 * Data Bean for SKDQUERY mbos 
 * 
 * 
 */
@SuppressWarnings("serial")
public class SKDQueryDataBean  extends DataBean {
	
	/**
	 * Only the owner of the project may add a query
	 */
	@Override
	public int addrow() throws MXException {
		
		// Only RemoteException is caught here, so the ownership MXApplicationException reaches the
		// caller.
		try {
			MboRemote appMbo  = app.getAppBean().getMbo();
	        String userName=appMbo.getUserInfo().getUserName();
	        // The match is exact and case-sensitive, so a differently cased user name counts as a
	        // non-owner.
	        if(!appMbo.getString("createby").equals(userName)){
	    		Object[] param = { appMbo.getString("createby") };
	    		if(BidiUtils.isBidiEnabled()){
	    		    param[0] = BidiUtils.buildAndPush(getMboName(), "createby", (String)param[0], 
    						getMXSession().getUserInfo().getLangCode());
	    		}
	            throw new MXApplicationException("scheduler", "skdquery_cannotadd", param);
	        }
	        
			// The row is added only after the ownership check passes.
			super.addrow();
			
		} catch (RemoteException e) {
			handleRemoteException(e);
		}
		
		return 1; 
		
	}

	public int selectquery() throws MXException, RemoteException{
		
		MboRemote appMbo  = app.getAppBean().getMbo();
        String userName=appMbo.getUserName();
        String createdBy=appMbo.getString("CREATEBY");
        
        WebClientEvent event = clientSession.getCurrentEvent();
        try {
	        // Unlike addrow, this check runs inside the try, so a non-owner gets a message box and
	        // 1 instead of an exception.
	        if(!userName.equals(createdBy)){
	    		Object[] param = { createdBy };
	    		if(BidiUtils.isBidiEnabled()){
	    		    param[0] = BidiUtils.buildAndPush(getMboName(), "CREATEBY", (String)param[0], 
						getMXSession().getUserInfo().getLangCode());
	    		}
	    		throw new MXApplicationException("scheduler", "skdquery_cannotcopy", param);
	        }
	        else{
	        	// The owner gets 2, which is distinct from the 1 of the rejected path.
	        	return 2;
	        }
        } catch(MXException e){
        	clientSession.showMessageBox(event, e);
        	return 1;
        }
		
		
	}

}
