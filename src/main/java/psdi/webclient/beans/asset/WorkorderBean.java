package psdi.webclient.beans.asset;

import java.rmi.RemoteException;

import psdi.app.asset.AssetRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.Utility;

/**
 * The dialog that makes a work order for the asset: a new work order filled from the asset,
 * saved on OK.
 */
public class WorkorderBean extends DataBean
{
	protected void initialize() throws MXException, RemoteException
	{
		// The base set-up runs first so the bean has its set before a record is added to it.
		super.initialize();
		insert();
		// Needs the record that insert just added: createWO fills getMbo() from the application's
		// current asset.
		createNewWorkorder();
		// The dialog's fields are drawn again to show the values the asset filled in.
		fireStructureChangedEvent();
	}

	protected void createNewWorkorder() throws RemoteException, MXException
	{
		((AssetRemote) app.getAppBean().getMbo()).createWO(getMbo());
	}

	protected void saveWorkorder() throws MXException, RemoteException
	{
		save();
	}

	/**
	 * Saves the work order (what the save step leaves unwritten of the set is written after it)
	 * and tells its number.
	 */
	public synchronized int execute() throws MXException, RemoteException
	{
		// The number is taken from the dialog's record before the save step runs.
		String wonum = getString("wonum");
		saveWorkorder();
		MboSetRemote set = getMboSet();
		// The set is saved again only while it still holds changes.
		if (set.toBeSaved())
			set.save();
		Utility.showMessageBox(sessionContext.getCurrentEvent(), "asset", "woCreated", new String[] {wonum});
		sessionContext.queueRefreshEvent();
		return 1;
	}
}
