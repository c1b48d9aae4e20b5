/*
 * Guards the task table's status action. It stops with a message while the parent work order has
 * unsaved changes, and raises an error when the clicked task row has no status it can move to.
 */
package psdi.webclient.beans.workorder;

import java.rmi.RemoteException;

import psdi.app.workorder.WORemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMboRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.SessionContext;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

public class WOTasksBean extends DataBean
{
	public WOTasksBean()
	{
	}
    
	/**
	 * Returns 2 when the parent needs no save. Otherwise it shows UnsavedNoUsage with this bean's
	 * current WONUM and returns 1, which taskstatus treats as a stop.
	 */
	public int needssave() throws MXException, RemoteException
    {
        SessionContext sc = sessionContext;
        int retValue = 1;

        WORemote wo = (WORemote) parent.getMbo();
        if (wo.toBeSaved() == false)
        	retValue = 2;
        else{
	        String[] parms = { getString("WONUM") };
	        Utility.showMessageBox(sc.getCurrentEvent(), "workorder", "UnsavedNoUsage", parms);
        }
        return retValue; 
        
    }
        
    public int taskstatus() throws MXException, RemoteException
    {
        //check for save
        if (needssave() == 1)
        	return 1;
        	
        WebClientEvent event = sessionContext.getCurrentEvent();
        // The task is taken from the event's row, not the current row.
        StatefulMboRemote statefullRemote = (StatefulMboRemote) getMbo(event.getRow());
		
		if( statefullRemote != null ) {
			MboSetRemote statuslist = statefullRemote.getValidStatusList();
			// An empty valid-status list, found when getMbo(0) is null, blocks the status change.
			if (statuslist.getMbo(0) == null )
				throw new MXApplicationException("system", "StatusChangeNotAllowed");
		}

        return 2;
    }
}
