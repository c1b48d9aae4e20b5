/*
 * Backs a dialog that creates and saves a follow-up work order. When the application bean is a
 * FollowUpWithRepairFacilities, initialize has it create the follow-up in this bean's set and then
 * selects that row. Execute runs the same bean's check, then its before-save hook, the save and
 * its after-save hook. The dialog then closes.
 */
package psdi.webclient.beans.repfacility;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.PageInstance;

public class CreateWorkorderBean extends DataBean
{
	protected void initialize() throws MXException, java.rmi.RemoteException
	{
		super.initialize();
		MboSetRemote mboSet = super.getMboSet();

		// Get the facility search bean to pass these attributes to the workorder.
		DataBean appBean = app.getAppBean();
		MboRemote woRemoteMbo = null;
		if(appBean!=null && appBean instanceof FollowUpWithRepairFacilities )
		{
			woRemoteMbo= ((FollowUpWithRepairFacilities)appBean).createFollowUp(mboSet);
		}
		//Move to the row of the work order mbo set that holds the created follow-up work order
		if(woRemoteMbo!=null) {
			String workorderID = woRemoteMbo.getString("workorderid");
			int mboSetSize = mboSet.getSize();
			// Scans every row, matching on the workorderid string; if none matches, the bean stays
			// on whatever row initialize left current.
			for (int i = 0; i < mboSetSize; i++) {
				mboSet.moveTo(i);
				if (workorderID.equals(mboSet.getString("workorderid"))) {
					moveTo(i);
					return;
				}
			}
		}
	}
	public synchronized int execute() throws MXException, java.rmi.RemoteException 
	{
		MboRemote newMbo = getMbo();
		DataBean appBean = app.getAppBean();
		if(appBean!=null && appBean instanceof FollowUpWithRepairFacilities )
		{
			FollowUpWithRepairFacilities followUpWithRepairFacilities = (FollowUpWithRepairFacilities)appBean;
			// Returning without saving or popping the page keeps the dialog open, so the user can
			// change the work order and try again.
			if (!followUpWithRepairFacilities.canSaveFollowUp(newMbo))
				return 1;

			followUpWithRepairFacilities.beforeFollowUpSave(newMbo);
			super.execute();
			followUpWithRepairFacilities.afterFollowUpSave(newMbo);
		}
		else {
			super.execute();
		}

		// The dialog is closed only after a save has run, on both branches.
		PageInstance thisDialog = clientSession.getCurrentApp().getCurrentPage();
		clientSession.getCurrentApp().popPage(thisDialog);
		return 1;
	}
	
}
