/*
 * Changes the status of a child record from a dialog. Access to the STATUS option is checked on
 * the app's current record before the set is built, and the e-signature is checked before the long
 * operation or OK event is passed on. execute selects and saves the parent table's current row,
 * then resets the app bean's set and refreshes the parent table.
 */
package psdi.webclient.beans.workorder;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

public class WOChildChangeStatusBean extends DataBean {

	protected MboSetRemote getMboSetRemote() throws MXException, RemoteException
    {
    	DataBean msb = app.getAppBean();
        MboRemote mbo = msb.getMbo();
        mbo.sigOptionAccessAuthorized("STATUS");
        return super.getMboSetRemote();
    }
	
	public int beforedolongop() throws MXException, RemoteException
    {
    	checkESigAuthenticated("STATUS");
   		Utility.sendEvent(new WebClientEvent("dolongop", app.getCurrentPageId(), null, sessionContext));
        return 1;
    }
	
	public int beforedialogok() throws MXException, RemoteException
    {
    	checkESigAuthenticated("STATUS");
   		Utility.sendEvent(new WebClientEvent("dialogok", app.getCurrentPageId(), null, sessionContext));
        return 1;
    }

	
	public int execute() throws MXException, RemoteException
	{
		MboRemote child = parent.getMbo();
		child.select();

		save(child);
		((WOAppBean ) app.getAppBean()).resetMboSetRemote();
		parent.refreshTable();

       	return 2;
    }
	
	
}
