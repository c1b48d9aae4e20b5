package psdi.webclient.beans.interror;

import java.rmi.RemoteException;

import psdi.iface.app.interror.MaxIntErrorMsgRemote;
import psdi.mbo.MboRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;

// Type: psdi.webclient.beans.interror.InterrorDetailsBean
// Purpose: Bean for the message information of a particular error.
// This also houses the two methods which process errors. 

public class InterrorDetailsBean extends DataBean 
{
	
	protected void initialize() throws MXException, RemoteException{
		super.initialize();
	}
	
	// no action, just for those error message that DO NOT need to be processed
	public int noprocess() throws MXException
    {
		MboRemote mbo = null;
		try
		{
	            mbo = getMbo();
                
            MXServer mxserver = MXServer.getMXServer();
            // Only an error whose owner is at internal status HOLD may be marked; any other status
            // shows its external value in a message and nothing changes.
            String internalStatusValue = mxserver.getMaximoDD().getTranslator().toInternalString("INTERRORSTATUS", mbo.getOwner().getString("status"));
            if (!internalStatusValue.equals("HOLD")){
                String[] holdParms = new String[1];
                holdParms[0] = mbo.getOwner().getString("status");
                clientSession.showMessageBox(clientSession.getCurrentEvent(), "iface", "holdstatus", holdParms);
                return 1;
            }	                  	                
		    mbo.setValue("changedate", MXServer.getMXServer().getDate(), 512L);
		    mbo.setValue("changeby", mbo.getUserInfo().getPersonId(), 3L);
		    // Write the error data unless errors are ignored and there is no error data
		    MXServer mxServer = MXServer.getMXServer();
		    String ignoreErrorFileProp = mxServer.getProperty("mxe.int.ignoreerrorfile");
		    // The property counts as set only when it is exactly "1"; missing or any other value
		    // writes the error data.
		    boolean ignoreErrorFile = ignoreErrorFileProp != null && ignoreErrorFileProp.equals("1");
		    if (!ignoreErrorFile || !mbo.isNull("errordata")) {
		    	((MaxIntErrorMsgRemote) mbo ).writeErrorData();
		    }
		    // Saved before the refresh so the app list reads the updated rows.
		    getMbo().getThisMboSet().save();
		    ((InterrorAppBean)app.getAppBean()).REFRESH();
		    }
		catch (RemoteException re)
		{
                // A remote failure is reported to the user as a generic unknown error.
                throw new MXApplicationException("system", "unknownerror");
	        }
	    // The dialog is closed only after a successful save; the HOLD message path returns before
	    // this.
	    WebClientRuntime.sendEvent(new WebClientEvent("dialogclose",  clientSession.getCurrentPageId(), null, clientSession));
	    return 1;
    }
	    
	   /**
		 * Selectively process this error.
		 */ 
	  public int process() throws MXException
	  {
			MboRemote mbo = null;
			try
				{
		            mbo = getMbo();
		            // Should not save if not at Hold status
		            MXServer mxserver = MXServer.getMXServer();
		            String internalStatusValue = mxserver.getMaximoDD().getTranslator().toInternalString("INTERRORSTATUS", mbo.getOwner().getString("status"));
		            // Processing is allowed only at internal status HOLD, which keeps an error
		            // from being processed twice.
		            if (!internalStatusValue.equals("HOLD")){
		                String[] holdParms = new String[1];
		                holdParms[0] = mbo.getOwner().getString("status");
		                clientSession.showMessageBox(clientSession.getCurrentEvent(), "iface", "holdstatus", holdParms);
		                return 1;
		            }
                    // log the change person and change date before process to track user action
			        mbo.setValue("changedate", MXServer.getMXServer().getDate(), 512L);
			        mbo.setValue("changeby", mbo.getUserInfo().getPersonId(), 3L);
			        
			    ((MaxIntErrorMsgRemote) mbo ).process();
			    getMbo().getThisMboSet().save();
			    // The dialog is closed and the list refreshed before the success message so the
			    // message shows over the updated page.
			    WebClientRuntime.sendEvent(new WebClientEvent("dialogclose",  clientSession.getCurrentPageId(), null, clientSession));
			    ((InterrorAppBean)app.getAppBean()).REFRESH();
			    clientSession.showMessageBox(clientSession.getCurrentEvent(), "iface", "ProcessSuccess", null);
			    return 1;
			    }
			catch (RemoteException re)
			{
		            throw new MXApplicationException("system", "unknownerror");
		        }
	  }
	  
}
