package com.ibm.tivoli.maximo.skd.beans;

import com.ibm.tivoli.maximo.skd.app.SKDProjectRemote;
import com.ibm.tivoli.maximo.skd.service.SKDAppServiceBeanRemote;
import com.ibm.tivoli.maximo.skd.service.SKDAppServiceRemote;
import com.ibm.tivoli.maximo.skd.service.SKDAsyncJobSubmitter;

import java.rmi.RemoteException;

import javax.servlet.http.HttpSession;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.BidiUtils;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.util.MXSession;
import psdi.webclient.controls.TabGroup;
import psdi.webclient.controls.ToolbarButton;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;

/**
 * Application bean for Scheduling application
 * This class extends AppBean and provides the business logic for 
 * Scheduling UI. 
 */
public class SKDProjectAppBean extends AppBean {

	SKDAppServiceBeanRemote appServiceBeanRemote = null;
	SKDAppServiceRemote appServiceRemote = null;

	/**
	 * save Scheduling configuration changes and project information
	 */
	@Override
	public int SAVE() throws MXException, RemoteException {			

		DataBean appBean = app.getDataBean();
		appBean.checkForAppError();
		boolean dolongop = false;
		
		// Only a Save started from a toolbar button whose mxevent is SAVE goes through the long-op
		// path; other callers such as REFRESH, applink and the Yes of the save dialog save inline.
		ControlInstance calledFrom = clientSession.getCurrentEvent().getSourceControlInstance();
		if (calledFrom != null && calledFrom instanceof ToolbarButton)
		{
			String MXEventValue = calledFrom.getProperty("mxevent");
			// A toolbar button without an mxevent property would make this throw a
			// NullPointerException.
			if (MXEventValue.equals("SAVE"))
				dolongop = true;
		}

		SKDProjectRemote skdProject = (SKDProjectRemote) getMbo();
		if (!dolongop) 
		{
			// The commit check comes before any service call so a project under commit is never
			// saved over; the dialog is shown and the save skipped.
			SKDAppServiceBeanRemote serviceBean = getSKDAppServiceBean();			
			//Throw an error dialog if commit is in progress
			if (skdProject != null && isCommitInProgress()) {					
				clientSession.loadDialog("commitstillinprogress");
				return 1;
			}

			if (serviceBean == null)
				return 1;
			serviceBean.saveConfigChanges();

			/*
			 * Model save is not really a long op since this really just cleaning up mbo removes.
			 * However, the removes are not complete until the validation is done. 
			 */
			serviceBean.hasModelChanges();
			// Config changes are pushed to the service first, then the model changes, and only
			// then is the application saved so it reads back the activity and resource changes.
			serviceBean.saveModelChanges();

			//Force save on the application in order to get back any activity/resource changes from the service
			super.SAVE();
			
			//Set SkdProjectStartDate/End Date
			if (skdProject != null)
			{
				// Runs after super.SAVE() so the project start and end dates reflect the saved
				// activities.
				skdProject.updateProjectData();
				
			}			
		} 
		else
		{
			//Check to see if the background op had started
			if (!clientSession.hasLongOpStarted())
			{
				// The service push runs only on the first pass; when the long op re-enters this
				// method it has already started and the push is not repeated.
				SKDAppServiceBeanRemote serviceBean = getSKDAppServiceBean();			
				//Throw an error dialog if commit is in progress
				
				if (skdProject != null && isCommitInProgress()) {					
					clientSession.loadDialog("commitstillinprogress");
					return 1;
				}

				if (serviceBean == null)
					return 1;
				serviceBean.saveConfigChanges();
				/*
				 * Model save is not really a long op since this really just cleaning up mbo removes.
				 * However, the removes are not complete until the validation is done. 
				 */
				serviceBean.hasModelChanges();
				serviceBean.saveModelChanges();	        	
			}
			// runLongOp returns true only once the background op may run the save, so super.SAVE()
			// and the date update are skipped while the op is still pending.
			if (clientSession.runLongOp(this, "SAVE"))
			{
				super.SAVE();
				if (skdProject != null)
				{
					skdProject.updateProjectData();
				}
			}				
		}

		return 1;
	}

	/**
	 * refresh Scheduling project
	 */
	public int REFRESH() throws MXException, RemoteException {


		//Throw an error dialog if commit is in progress
		SKDProjectRemote skdProject = (SKDProjectRemote) getMbo();
		if (skdProject != null && isCommitInProgress()) {					
			clientSession.loadDialog("commitstillinprogress");
			return 1;
		}
		// The save runs before the message and structure event so the refreshed view shows saved
		// data.
		SAVE();
		
        WebClientEvent event = clientSession.getCurrentEvent();
        clientSession.showMessageBox(event, "scheduler", "refreshproject", null);

		fireStructureChangedEvent();

		return 1;

	}

	/**
	 * clear Scheduling configuration changes and project information
	 */
	@Override
	public int CLEAR() throws MXException, RemoteException{

		// The service bean is fetched before super.CLEAR() and its model changes are dropped only
		// afterwards, so both sides are discarded together.
		SKDAppServiceBeanRemote serviceBean = getSKDAppServiceBean();

		int clearRetVal = super.CLEAR();

		if (serviceBean != null)
			serviceBean.clearModelChanges();

		return clearRetVal;
	}

	/**
	 * commit Scheduling project
	 */
	public int COMMIT() throws MXException, RemoteException
	{

		//Service is needed for the Commit
		SKDAppServiceRemote service = getSKDAppService();
		if (service == null)
			return 1;

		//Service is needed for the saveConfigChanges and saveModelChanges
		SKDAppServiceBeanRemote serviceBean = getSKDAppServiceBean();
		if (serviceBean == null)
			return 1;

		//Throw an error if not the owner of the project
    	MboRemote appMbo  = app.getAppBean().getMbo();
        String userName=appMbo.getUserInfo().getUserName();
        if(!appMbo.getString("createby").equals(userName)){
    		Object[] param = { appMbo.getString("createby") };
    		if(BidiUtils.isBidiEnabled()){
    		    param[0] = BidiUtils.buildAndPush(getMboName(), "createby", (String)param[0], 
					getMXSession().getUserInfo().getLangCode());
    		}
            throw new MXApplicationException("scheduler", "scheduler_cannotcommit", param);
        }

        //Throw an error dialog if commit is in progress
		if (isCommitInProgress()) {
                clientSession.loadDialog("commitstillinprogress");
                return 1;
		}

		//Save changes made by user
		//There are two independent methods for saving changes to the service
		serviceBean.saveConfigChanges();
		// Both the config and the model changes must reach the service before the commit, or
		// unsaved edits would not be committed.
		serviceBean.saveModelChanges();

		SKDProjectRemote skdProject = (SKDProjectRemote) getMbo();
		
        //Determine the commit processing method
		boolean asyncNeeded = service.asyncCommitNeeded(skdProject);
		if (asyncNeeded)
		{
			//Run commit work through asynchronous processing.
			MboSetRemote skdAsyncObjSet = null;

			skdAsyncObjSet = skdProject.getMboSet("SKDASYNCOBJ");
			// Limits the async object set to this project's rows before it is handed to the job
			// submitter.
			skdAsyncObjSet.setWhere("skdprojectid = " + (new Long(skdProject.getUniqueIDValue())).toString());
			((SKDAsyncJobSubmitter) skdAsyncObjSet).execute();
			// The async path shows only an in-progress dialog; completion is not awaited here.
			clientSession.loadDialog("commitinprogress");
		}
		else 
		{
			//Run commit work synchronously
			String projectId = skdProject.getUniqueIDValue() + "";
			service.commitModifiedModelChanges(skdProject.getUserInfo(), projectId);
	        WebClientEvent event = clientSession.getCurrentEvent();
	        clientSession.showMessageBox(event, "scheduler", "commitproject", null);
		}

		//Fire structure changed event and reset the object structure
		fireStructureChangedEvent();

		// The bean is reset and moved to row 0 on both paths so the committed project is read
		// again.
		reset();
		//move back to first row
		setCurrentRow(0);

		return 1;


	}

	/**
	 * Create/get the Scheduling services. The service bean is bound to the session object.
	 */
	@Override
	public void setupBean(WebClientSession wcs){
		super.setupBean(wcs);
		HttpSession session = wcs.getHttpSession();
		// The service bean is shared through the HTTP session, so every app bean in one session
		// uses the same instance; both fields stay null when the session has no MXSession.
		appServiceBeanRemote = createSKDAppServiceBean(session);
		appServiceRemote = createSKDAppService(session);

	}

	/**
	 * Get Scheduling service bean.
	 */
	public SKDAppServiceBeanRemote getSKDAppServiceBean(){
		return appServiceBeanRemote;
	}

	/**
	 * Get Scheduling service. 
	 */
	public SKDAppServiceRemote getSKDAppService(){
		return appServiceRemote;
	}

	/**
	 * Get the Scheduling service bean from the session, or create and store it there. 
	 */
	private SKDAppServiceBeanRemote createSKDAppServiceBean(HttpSession session)
	{
		// A bean already stored in the session is reused, so the SCHEDULER lookup happens once per
		// session.
		Object obj = session.getAttribute("com.ibm.tivoli.maximo.skd.service.SKDAppServiceBean");
		if(obj != null)
		{
			return (SKDAppServiceBeanRemote)obj;
		}else
		{
			MXSession mxSession = (MXSession) session.getAttribute("MXSession");
			if(mxSession == null)
			{
				return null;
			}
			else
			{
				try {
					SKDAppServiceRemote skdAppServiceRemote = (SKDAppServiceRemote)mxSession.lookup("SCHEDULER");
					SKDAppServiceBeanRemote skdAppServiceBeanRemote = skdAppServiceRemote.getSKDAppServiceBean(mxSession.getUserInfo());
					session.setAttribute("com.ibm.tivoli.maximo.skd.service.SKDAppServiceBean", skdAppServiceBeanRemote);
					return skdAppServiceBeanRemote;
				} 
				catch (Exception ex)
				{
					// Any lookup failure is printed and null returned; callers treat a null
					// service as nothing to do.
					ex.printStackTrace();
					return null;
				}
			}
		}
	}

	/**
	 * Get Scheduling service. 
	 */

	public SKDAppServiceRemote createSKDAppService(HttpSession session)
	{
		
		MXSession mxSession = (MXSession) session.getAttribute("MXSession");
		if(mxSession == null)
		{
			return null;
		}
		else
		{
			try {
				SKDAppServiceRemote skdAppServiceRemote = (SKDAppServiceRemote)mxSession.lookup("SCHEDULER");
				return skdAppServiceRemote;
			} 
			catch (Exception ex)
			{
				ex.printStackTrace();
				return null;
			}
		}
	}
	
	public static String replaceString(String str, String pattern, String replacement) 
	{
			int s = -1;
			int e = 0;
			if (str != null && replacement != null && pattern != null)
			{ 
				// Searching resumes after the inserted replacement, so a replacement containing
				// the pattern does not loop; for example "a&#039;b" becomes "a'b". An empty
				// pattern would loop forever.
				while ((s = str.indexOf(pattern, e)) >= 0) 
				{
					String t = str.substring(0, s) + replacement + str.substring(s + pattern.length());
					str = t;
					e = s + replacement.length(); 
				} 
			}
			return str;
	}
	
	public int applink() throws RemoteException, MXException
	{
		// Pending changes are saved before leaving for the linked application.
		SAVE();

		long uniqueid = -1;
		String objectname = "";
		String linkedAppId = "";
		String linkedValue = "";
		String linkedAttribute = "";
		boolean readOnlyMode = true;//For now only one mode in Scheduling is allowed
 		if (!WebClientRuntime.isNull(clientSession.getRequestParameter("uniqueid")))
 		{	
			// A non-numeric uniqueid parameter throws NumberFormatException.
			uniqueid = Long.parseLong(clientSession.getRequestParameter("uniqueid"));
		}
		if (!WebClientRuntime.isNull(clientSession.getRequestParameter("objectname")))
			objectname = clientSession.getRequestParameter("objectname");
		if (!WebClientRuntime.isNull(clientSession.getRequestParameter("linkedvalue")))
			linkedValue = clientSession.getRequestParameter("linkedvalue");
		if (!WebClientRuntime.isNull(clientSession.getRequestParameter("linkedapp")))
			linkedAppId = clientSession.getRequestParameter("linkedapp");
		if (!WebClientRuntime.isNull(clientSession.getRequestParameter("linkedattribute")))
			linkedAttribute = clientSession.getRequestParameter("linkedattribute");

		//resolve the linked record through the source object
		if (!WebClientRuntime.isNull(linkedAttribute) && !WebClientRuntime.isNull(linkedValue))
		{
			MboRemote mbo = null;
			MboSetRemote womsr = null;
			womsr = MXServer.getMXServer().getMboSet(objectname, clientSession.getUserInfo());
			if (womsr != null)
			{
				mbo = womsr.getMboForUniqueId(uniqueid);
			}
			if (mbo != null)
			{
				// The HTML-escaped single quote is turned back into ' before the lookup.
				MboSetRemote msr = mbo.smartFind(linkedAppId, linkedAttribute, replaceString(linkedValue, "&#039;", "'"), true);
				if (msr != null)
				{
					// A where clause, when present, is handed to the target app as its startup
					// filter; otherwise the first matching record's id is used.
					String completeWhereClause = msr.getCompleteWhere();		   
					if (!WebClientRuntime.isNull(completeWhereClause))
					{			    
						clientSession.getRequest().getSession().setAttribute("appstartupwhere", completeWhereClause);
					}
					else
					{
						MboRemote mbo2 = msr.getMbo(0);
						if (mbo2 != null)
						{
							uniqueid = mbo2.getUniqueIDValue();
						}
					}
				}
			}
		}
		clientSession.getCurrentApp().setAppLinkBean(this);	
		if (readOnlyMode)
		{
			clientSession.getCurrentApp().put("returninputR/O","true");
		}
		StringBuffer newUrl = new StringBuffer(clientSession.getRequest().getRequestURI());
		newUrl.append("?event=gotoapp&value=");
		newUrl.append(linkedAppId);
		// uniqueid is appended only when one was found; -1 means none.
		if (uniqueid > -1)
		{
			newUrl.append("&uniqueid=");
			newUrl.append(uniqueid);
		}
		clientSession.getCurrentApp().put("applinked", "true");
		clientSession.gotoApplink(newUrl.toString());
		return 1;
	}
	
	public int searchwork() throws RemoteException, MXException
	{
		String showall = "";
		if (!WebClientRuntime.isNull(clientSession.getRequestParameter("showall")))
			 showall = clientSession.getRequestParameter("showall");
		if (showall != null && showall.equals("true"))
		{
			// With showall=true the activity query-by-example is cleared so every activity is
			// listed.
			app.getAppBean().setValue("SKDACTIVITYQBE", "");
		}
		return 2;
	}
	
	/**
	 * A save is pending if the service bean holds model changes
	 * or the application bean itself has changes.
	 * @return boolean whether or not a 'save' is pending.
	 */
	@Override
	public boolean toBeSaved()  throws MXException
	{
		SKDAppServiceBeanRemote serviceBean = getSKDAppServiceBean();
		if (serviceBean != null)
	    {
	        try
	        {
				// A remote failure here is printed and the check falls through to the app bean's
				// own pending state.
				boolean modelChange = serviceBean.hasModelChanges();
		        if (modelChange)
		        	return true;
	        }
	        catch(RemoteException e)
	        {
	            e.printStackTrace();
	        }
		}
		return super.toBeSaved();
	}

	public int DUPESCHEDL() throws MXException, RemoteException 
	 {
		 
		 	// Save initial state of what they are looking at
			DataBean appBean = app.getAppBean();
			MboRemote currentMbo = appBean.getMbo();
		 	// The source project id is kept so the duplicate can tell which schedule it was copied
		 	// from.
		 	String origschedule = currentMbo.getString("skdprojectid");
		 	
		 	app.getAppBean().setValue("origschedule", origschedule);
		 	app.getAppBean().setValue("dupeschedule", "true");
		 	super.DUPLICATE();
		 	
		 	return 1;
	 
	 }//dupeSchedl
	
	
	private Long currentuid = null;
	public int solutionsTabChanged() throws MXException, RemoteException 
	 {
		 
		 boolean isSaved = false;	
		 
		 DataBean appBean = app.getAppBean();
		 MboRemote currentMbo = appBean.getMbo();
		 
		 if (currentMbo != null)
		 {
				
				SKDAppServiceBeanRemote serviceBean = getSKDAppServiceBean();
				
				if (serviceBean != null)
			    {
			        boolean modelChange = serviceBean.hasModelChanges();
			        
			        if (currentMbo.toBeSaved() && modelChange){
			        	// The prompt appears only when both the record and the service model have
			        	// changes.
			        	int rturnval = skdSaveYesNoCheck();
			
				        // 16 is Cancel, after which the model changes have been cleared; 4 is No
				        // and stops the tab change by returning 0.
				        if(rturnval == 16)
				        {
				            // Cancel; model changes were reverted
				        	return 1;
				        }
				        else
				        	if(rturnval == 4){
				        		// No
				        		return 0; 
				        	}			        	
			        }				
			    }
				
				 		
				 // super.SAVE() is used so the service push and long-op path of SAVE() are not
				 // repeated.
				 if (currentMbo.toBeSaved()){
					 isSaved = true;
					 super.SAVE();
				 }
		 
		 if (isSaved){
			 
			 	//Must use project so that the UI updates correctly from the Project MBO 
			 	SKDProjectRemote skdProject = (SKDProjectRemote) getMbo();
				
				//Reset SkdProjectStartDate/End Date when changing tabs
				skdProject.updateProjectData();
				
			 long uid = currentMbo.getUniqueIDValue();		 
			 currentuid = new Long(uid);
			 
			 		return 1;
		 }
		 else
		 {
			 
			 
			 // currentuid caches the last record seen; the dates are reloaded only on the first
			 // tab change after a structure change, and only on the viewer tab with
			 // autorefreshgview set.
			 if (currentuid == null)
			 {
				 long uid = currentMbo.getUniqueIDValue();		 
				 currentuid = new Long(uid);
				 WebClientEvent event = clientSession.getCurrentEvent();
				 String targetId = event.getTargetId();
				 if (targetId.equals("viewer") && app.getAppBean().getBoolean("autorefreshgview"))
				 {
					SKDProjectRemote skdProject = (SKDProjectRemote) getMbo();
					skdProject.updateProjectData();
				 }
				 
			 }
			 

		 }
		 		}
	
		return 1;
	 }	
	
	@Override
	public void structureChangedEvent(DataBean speaker)
	{
		
		super.structureChangedEvent(speaker);
		// Clearing the cache lets the next tab change reload the project dates.
		currentuid = null;
		
		TabGroup maintab = (TabGroup)clientSession.getCurrentApp().getCurrentPage().getControlInstance("maintabs");
		try{
			if (maintab != null && maintab.getCurrentTab() != null && maintab.getCurrentTab().getId().equalsIgnoreCase("viewer"))
			{
				if (app.getAppBean().getBoolean("autorefreshgview"))
				{
				/* Only the start/end dates are reloaded from the database here; no save is done
				 */
				
					SKDProjectRemote skdProject = (SKDProjectRemote) getMbo();
					skdProject.updateProjectData();
				}
				
			}
		}catch(Exception e){
			// Failures are printed and swallowed so a structure change never fails on the date
			// refresh.
			e.printStackTrace();		
		}
		

	}
	
	
	/**
	 * skdSaveYesNoCheck()
	 * skd copy for logic in saveYesNoCheck() from DataBean.java
	 * @return int based on the return value of the presented dialog
	 */
	//need to save the model changes, as well as the real changes
	//AND, on cancel, clear the model changes
	public int skdSaveYesNoCheck() throws MXException {    
		    		
		int msgRet;
		 
		WebClientEvent event = clientSession.getCurrentEvent();
		msgRet = event.getMessageReturn();
		
		  // A negative return means no dialog has been answered yet; throwing shows the
		  // Yes/No/Cancel prompt.
		  if(msgRet < 0)
		  {
			  throw new MXApplicationYesNoCancelException("saveyesnocontinueid", "scheduler", "saveyesnocontinue");
		  }
		  else if(msgRet == 8)
		  {
			  try {
				  // 8 is Yes; a remote failure during the save is printed and Yes is still
				  // returned.
				  SAVE();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		    return msgRet;
		  }
		  else if(msgRet == 16)
		  {
		    // Cancel; revert from saved model state
		    
			  SKDAppServiceBeanRemote serviceBean = getSKDAppServiceBean();
			  if (serviceBean != null)
				{
					try {
						
						serviceBean.clearModelChanges();
						serviceBean.clearConfigChanges();
						
					} catch (RemoteException e) {
					
						e.printStackTrace();
					}

				}

		    return msgRet;
		  }
		  else{
			  // Any other answer is reported as 4, No.
			  return 4;
		  }
	}
	
	@Override
	public void save() throws MXException {
		
		SKDAppServiceBeanRemote serviceBean = getSKDAppServiceBean();
		// The app record is saved before the service model and config changes are pushed.
		super.save();
		try{
			if(serviceBean != null){
				serviceBean.saveModelChanges();
				serviceBean.saveConfigChanges();
			}
		}
		catch(RemoteException e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * isCommitInProgress
	 * When determining whether or not we can commit in the middle of analytics/commit processing,
	 * we want to be able to check the SKDPROJECT table to see if the commit in progress indicator 
	 * has been set or not, regardless of whether they've saved any model changes or not. This needs 
	 * to be done by creating a 'fresh' mbo, and not by getting the AppBean Mbo, which won't be updated
	 * with the new status until the next refresh.
	 * 
	 * @return Whether the project of the currently data-bound mbo is in the process of having a commit 
	 * performed against it or not.
	 * @throws MXException
	 * @throws RemoteException
	 */
	
	public boolean isCommitInProgress() throws MXException, RemoteException 
	{
		SKDProjectRemote skdProject = (SKDProjectRemote) getMbo();
		if (skdProject != null)
		{
		
			long uidValue = skdProject.getUniqueIDValue();
		
			// A fresh SKDPROJECT set is read because the bean's own record does not show
			// COMMITINPRG until the next refresh.
			MboSetRemote skdProjectSet1 = getMXSession().getMboSet("SKDPROJECT");
			skdProjectSet1.setQbeExactMatch(true);
			// Exact-match QBE keeps a partial id from matching other projects.
			skdProjectSet1.setQbe("SKDPROJECTID", "" + uidValue);
		
			MboRemote skdProject1 = skdProjectSet1.getMbo(0);
			if (skdProject1 != null && skdProject1.getInt("COMMITINPRG") == 1)
				return true;
		}
		return false;
		
	}
	
	@Override
	public int DELETE() throws MXException, RemoteException{
		
		SKDProjectRemote skdProject = (SKDProjectRemote) getMbo();
		// Deleting is blocked while a commit is running on the project.
		if (skdProject != null && isCommitInProgress()) {					
			clientSession.loadDialog("commitstillinprogress");
			return 1;
		}
		super.DELETE();
		return 1;
	}	
	
	
	//Copied and modified from psdi.webclient.system.beans.DataBean
	//On "cancel", clears the model and config changes of the service bean
	@Override
	public boolean saveYesNoCheck() throws MXException{
		
	    int msgRet;
	    
	        WebClientEvent event = clientSession.getCurrentEvent();
	        msgRet = event.getMessageReturn();
	    
	        // When there is no answer yet, the prompt appears only if the user can save and
	        // something is pending; otherwise the method returns true.
	        if(msgRet < 0)
	        {
	            if (app.hasSaveAccess() && toBeSaved())
	            {
	                throw new MXApplicationYesNoCancelException("savecontinueid", "jspmessages", "savecontinue");
	            }
	        } 
	        else if(msgRet == 8)
	        {
	            save();
	        } 
	        // Return value of 4 means "NO", should still stay on this page
	        else if(msgRet != 16)
	        {
	            // 4 (No) keeps the user on the page.
	            return false;
	        }
	        else{
	        	
                // Cancel; revert from saved model state	            
		        SKDAppServiceBeanRemote serviceBean = getSKDAppServiceBean();
				if (serviceBean != null)
				{
					try {
						
						serviceBean.clearModelChanges();
						serviceBean.clearConfigChanges();
						// On Cancel the bean is also reset and resetRemote set, so the discarded
						// changes are reloaded from the server.
						reset();
						resetRemote = true;
					} catch (RemoteException e) {
						e.printStackTrace();						
					}

				}

	   
	        }
	    return true;	
	}
	
	/**
	 * skdProjectDataChange
	 * @return
	 * @throws MXException
	 * @throws RemoteException
	 */
	public int skdProjectDataChange() throws MXException, RemoteException 
	 {
		 
		fireStructureChangedEvent();
		reset();
		//move back to first row
		setCurrentRow(0);
		return 1;
	 }
	
	public int commitfailed() throws MXException, RemoteException 
	 {
		clientSession.loadDialog("commitopfailed");
		return 2; 
	 }
	

}
