/*
 * Runs the user administration application. At start it builds one where clause from three parts:
 * the administrator's site restriction, a filter that removes users whose status maps to DELETED,
 * and any configured application where clause. It applies that clause to the main, results and
 * quick-find sets. At start it also reads once whether the PWCHANGE option is granted; that flag
 * then decides both the set-password action and, on each row change, whether the set-password
 * button is enabled. Dialog actions store the current record data before opening a dialog so
 * cancelDialog can restore it. DELETE asks for confirmation, deletes, saves and returns to the
 * list tab.
 */
package psdi.webclient.beans.user;

import java.rmi.RemoteException;
import java.util.HashMap;

import psdi.app.signature.MaxUserRemote;
import psdi.app.signature.SignatureServiceRemote;
import psdi.mbo.MboData;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.util.MXSession;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.controller.ControlHandler;
import psdi.webclient.system.controller.RequestHandler;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

public class UserBean extends AppBean {

    /**
     * Stays false when application-server security is on, because the option lookup is skipped;
     * existing users then cannot reach the pwchange dialog.
     */
    private boolean authForPWChange = false;

	public void initializeApp() throws MXException, RemoteException {

        try {
        	MXSession s = getMXSession();
        	// With no session the method returns before super.initializeApp() is called.
        	if (s == null)
        		return;
            MboSetRemote thisSet = getMboSet();
            // Captured before setAppWhere replaces appWhere below, so the original application
            // clause is the one appended.
            String controlWhere = appWhere;

            // link this application to the password change app option for this base app
		    if (!MXServer.getMXServer().getMXServerInfo().useAppServerSecurity()) 
		    	authForPWChange = s.getProfile().getAppOptionAuth(thisSet.getApp(), "PWCHANGE", null);
            
            // get the site/admin restricted where clause if we haven't already done this.
            if (!gotAdminWhere) {             
                // Now look to see if the site user is restricted to and admin's sites to modify.
                SignatureServiceRemote sigServ = (SignatureServiceRemote)s.lookup("SIGNATURE");
                // The object name is the name of the base service object, not MAXUSER.
                String[] array = sigServ.getSiteAdminWhere(thisSet, "USER");
                // getSiteAdminWhere returns two clauses: index 0 filters the main set, and index 1
                // is a site subselect kept in adminWhereSiteSubselect.
                adminWhereMain = array[0];
                adminWhereSiteSubselect = array[1];
                userStatusRestriction = "status not in (select value from synonymdomain where domainid = 'MAXUSERSTATUS' and maxvalue = 'DELETED')";
                // gotAdminWhere limits the signature-service lookup to the first initializeApp
                // call on this bean.
                gotAdminWhere = true;
             }
            // if controlWhere exists, concatenate it with adminWhere and send to the bean
            if( adminWhereMain != null) {
                // Example: admin clause siteid='A' with app clause x=1 becomes (siteid='A') and
                // (status not in (...)) and (x=1).
                adminWhereMain = "(" + adminWhereMain + ") and (" + userStatusRestriction + ")";
            	if (controlWhere != null && ! controlWhere.equals("")) {
                    adminWhereMain = adminWhereMain + " and (" + controlWhere + ")";
            	}
	            // The same clause goes to the main set, the results bean and the quick-find set,
	            // each reset afterwards; the null checks skip beans that are absent.
	            setAppWhere(adminWhereMain);
	            reset();
	            if (resultsBean != null) {
	                resultsBean.setAppWhere(adminWhereMain);
	                resultsBean.reset();
	            }
                if( quickFindRemote != null)
                {
                    quickFindRemote.setAppWhere(adminWhereMain);
                    quickFindRemote.reset();
                }
            }
            else {
            	// when adminWhereMain is null, still need to screen out deleted user ids
            	if (controlWhere != null && ! controlWhere.equals("")) {
                    // Without an admin restriction, only the deleted-status filter is used, e.g.
                    // status not in (...) and (x=1).
                    userStatusRestriction = userStatusRestriction + " and (" + controlWhere + ")";
            	}
           	    setAppWhere(userStatusRestriction);
	            reset();
	            if (resultsBean != null) {
	                resultsBean.setAppWhere(userStatusRestriction);
	                resultsBean.reset();
	            }
                if( quickFindRemote != null)
                {
                    quickFindRemote.setAppWhere(userStatusRestriction);
                    quickFindRemote.reset();
                }
            }

            // The parent initialization runs only after the where clauses are set and the sets
            // reset.
            super.initializeApp();

        } catch (MXException e) {
            // An MXException from the steps above is shown in a message box rather than thrown; a
            // RemoteException still propagates.
            Utility.showMessageBox(sessionContext.getCurrentEvent(), e);
        }
    }

	/**
	 * Any stored reply other than -1 to the MaxUserDeleteThisUser question counts as answered.
	 */
	private boolean hasUserAnsweredYesNoCancelQuestion() throws RemoteException {
		return MXApplicationYesNoCancelException.getUserInput("MaxUserDeleteThisUser", MXServer.getMXServer(),
				this.getMXSession().getUserInfo()) != -1;
	}
	
    /**
     * maxUserCanDelete's result is not used, so it can only stop the delete by throwing. A
     * negative message return throws the deletecontinue question. A return of 8, or a recorded
     * answer to the delete question, proceeds; any other reply does nothing.
     */
    public int DELETE() throws MXException, RemoteException {
		MaxUserRemote userMbo = (MaxUserRemote)getMbo();
		if( userMbo != null)
		{
			userMbo.maxUserCanDelete();

			WebClientEvent event = sessionContext.getCurrentEvent();
			int msgRet = event.getMessageReturn();
			if( msgRet < 0) {
			    throw new MXApplicationException("system", "deletecontinue");
			} else if (msgRet == 8 || hasUserAnsweredYesNoCancelQuestion()) {
			    boolean deleted = false;
			    
			    // A record not yet added has no stored user to delete, so only the results bean is
			    // cleared.
			    if( userMbo.toBeAdded())
			    {
			        deleted = true;
			        resultsBean.clearBean();
			    }
			    else
			    {
		            deleted = userMbo.deleteThisUser();
		            if (deleted) {
		                // The e-signature check and the save run only when deleteThisUser reports
		                // success.
		                checkESigAuthenticated("DELETE");
		                save();
		                }
                }
				if( deleted)
				{
					Utility.showMessageBox(sessionContext.getCurrentEvent(), "system", "deleterecord", null);
					gotoTab( sessionContext, "list");
				}
            } 
        }
        
		return 1;
    }

	String userStatusRestriction = null;
	String adminWhereMain = null;
	String adminWhereSiteSubselect = null;
	boolean gotAdminWhere = false;	
    /**
     * Holds one entry at most, since each dialog action replaces the map; the key is the dialog id
     * and the value is the record data from before the dialog opened.
     */
    HashMap dialogStates = new HashMap();
    
    public int PWHINT() throws MXException, RemoteException {
        dialogStates = new HashMap();
        dialogStates.put("pwhint", currentRecordData);
		((MaxUserRemote) getMbo()).openMainRecordDialog("pwhint");
        RequestHandler.showDialog(sessionContext, "pwhint");
        return 1;
    }
    
    public int GRPASSIGN() throws MXException, RemoteException {
        dialogStates = new HashMap();
        dialogStates.put("grpassign", currentRecordData);
		((MaxUserRemote) getMbo()).openMainRecordDialog("grpassign");
        RequestHandler.showDialog(sessionContext, "grpassign");
        return 1;
    }
    
    public int CHGPERSON() throws MXException, RemoteException {
        dialogStates = new HashMap();
        dialogStates.put("chgperson", currentRecordData);
		((MaxUserRemote) getMbo()).openMainRecordDialog("chgperson");
        RequestHandler.showDialog(sessionContext, "chgperson");
        return 1;
    }

    /**
     * The target id is lowercased to match the keys the dialog actions store. With no current
     * record, the parent cancel handles the event. Record data is restored only if this dialog's
     * id was saved.
     */
    public int cancelDialog() throws MXException, RemoteException {
        WebClientEvent event = sessionContext.getCurrentEvent();
        String id = event.getTargetId().toLowerCase();
        if (this.getMbo() == null)
            return super.cancelDialog();
		((MaxUserRemote) getMbo()).cancelMainRecordDialog(id);
        if (dialogStates.containsKey(id))
            currentRecordData = (MboData) dialogStates.get(id);
        return 1;
    }

    /**
     * A new user gets the pwnew dialog unless application-server security is on. An existing user
     * gets pwchange only if authForPWChange is set. Otherwise notauthorized is thrown before any
     * refresh is queued.
     */
    public int setpswd() throws MXException, RemoteException {
        
		MaxUserRemote userMbo = (MaxUserRemote) getMbo();
		
        if (userMbo.toBeAdded()) 
        {
            if(MXServer.getMXServer().getMXServerInfo().useAppServerSecurity())                         	
            {
            	throw new MXApplicationException("access", "notauthorized");
            }
            //adding a user and omitting the password, bring up this dialog
            RequestHandler.showDialog(sessionContext, "pwnew");
        }
        else if (authForPWChange) 
        {
        	RequestHandler.showDialog(sessionContext, "pwchange");
        }
        else {
        	throw new MXApplicationException("access", "notauthorized");
        }
		sessionContext.queueRefreshEvent();
		return 1;
    }
    
    public int cancelpwnew() throws MXException, RemoteException {
		MaxUserRemote userMbo = (MaxUserRemote) getMbo();
        // Discards the generated password information, then sets emailpswd and forceexpiration
        // back to true only where they are editable, and closes the dialog with dialogcancel.
        userMbo.clearGenPswdInfo();
		if (!userMbo.getMboValueData("emailpswd").isReadOnly())
			userMbo.setValue("emailpswd", true); // reset to default
		if (!userMbo.getMboValueData("forceexpiration").isReadOnly())
	        userMbo.setValue("forceexpiration", true); // reset to default
        structureChangedEvent(this);
		sessionContext.queueRefreshEvent();
		Utility.sendEvent(sessionContext, app.getCurrentPageId(), "dialogcancel", "");
        return 1;
    }
    
    public int genpswd() throws MXException, RemoteException {
		MaxUserRemote userMbo = (MaxUserRemote) getMbo();
        userMbo.generatePassword();
        // structureChangedEvent plus a queued refresh shows the newly generated password values.
        structureChangedEvent(this);
		sessionContext.queueRefreshEvent();
        return 1;
    }
    
    public int savesessions() throws MXException, RemoteException {
        // Saves and then resets the session_table bean, then closes the dialog with dialogok.
        app.getDataBean("session_table").save();
        app.getDataBean("session_table").reset();
		sessionContext.queueRefreshEvent();
		Utility.sendEvent(sessionContext, app.getCurrentPageId(), "dialogok", "");
        return 1;
    }
    
	//This method is called whenever the UI focus moves to a new row.
    protected void setCurrentRecordData(MboRemote mbo) throws MXException, RemoteException {

        // disable the set password button on an existing user unless
        // the password change option is authorized
        ControlHandler sourceControl = RequestHandler.findHandler(sessionContext, "main_header_r1c1_setpwbutton");
        // The button may not be on the page; when it is found, it is enabled for a new user or
        // when authForPWChange holds, and disabled otherwise.
        if (sourceControl != null) {
            if ((mbo.toBeAdded() || authForPWChange)) 
                sourceControl.getProperties().setPropertyValue("disabled", "false");
            else 
                sourceControl.getProperties().setPropertyValue("disabled", "true");
        }

        super.setCurrentRecordData(mbo);
	}
}
