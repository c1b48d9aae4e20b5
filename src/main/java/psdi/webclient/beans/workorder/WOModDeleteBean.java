package psdi.webclient.beans.workorder;

import java.rmi.RemoteException;

import psdi.app.workorder.WORemote;
import psdi.mbo.MboRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.Utility;

public class WOModDeleteBean extends DataBean {

	/**
	 * Applies the current row to every user of the work order; an error is shown in a message box
	 * instead of being thrown, and the refresh still runs.
	 */
	public int APPLYALLUSER() throws MXException, RemoteException
	{
		DataBean appBean = Utility.getDataSource(sessionContext,app.getAppHandler());
		
		WORemote wo = (WORemote) appBean.getMbo();
		

		MboRemote woModUser = getMbo();
		try {
			wo.applyToAllUser(woModUser);
		}catch(MXException mxe){
			Utility.showMessageBox(sessionContext.getCurrentEvent(), mxe);
			
		}
		// below lines are required to take care of refreshing rows in case of modification that may have occured.
		structureChangedEvent(this);
		fireChildChangedEvent();
		sessionContext.queueRefreshEvent();
		return 1;
	}
	
}
