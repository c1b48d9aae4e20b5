package psdi.webclient.beans.common;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMboRemote;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

/**
 * The change status dialog: one record of the dialog's non-persistent object (its mboname) holds
 * the new STATUS, the date it takes effect (STATDATE) and a MEMO; saving it changes the status of
 * the application's current record and saves that record.
 */
public class ChangeStatusBean extends DataBean
{
	protected MboSetRemote getMboSetRemote() throws MXException, RemoteException
	{
		MboSetRemote set = super.getMboSetRemote();
		// Only an empty set gets its one input record, so a set fetched again keeps what the user
		// typed. The defaults are the record's present status and the server's current date.
		if (set != null && set.isEmpty())
		{
			MboRemote input = set.add();
			MboRemote record = app.getAppBean().getMbo();
			// With no current record, the status is left empty.
			if (record != null)
			{
				input.setValue("status", record.getString("status"), MboConstants.NOACCESSCHECK);
			}
			input.setValue("statdate", MXServer.getMXServer().getDate(), MboConstants.NOACCESSCHECK);
		}
		return set;
	}

	/**
	 * Changes the status of the application's current record to the dialog's and saves it.
	 */
	public void save() throws MXException
	{
		try
		{
			DataBean appBean = app.getAppBean();
			StatefulMboRemote record = (StatefulMboRemote) appBean.getMbo();
			// With no current record, nothing is changed or saved.
			if (record != null)
			{
				// The status changes before the save, so both are written together.
				record.changeStatus(getString("status"), getDate("statdate"), getString("memo"));
				appBean.save();
			}
		}
		catch (RemoteException e)
		{
			handleRemoteException(e);
		}
	}

	/**
	 * Changes the status of the records selected in the record's set (or of the record where
	 * none is selected) to the dialog's, and saves the set.
	 */
	public void save(MboRemote mbo) throws MXException
	{
		try
		{
			MboSetRemote set = mbo.getThisMboSet();
			java.util.Vector<?> selected = set.getSelection();
			// Only when nothing is selected does the record passed in change itself.
			if (selected.isEmpty())
			{
				((StatefulMboRemote) mbo).changeStatus(getString("status"), getDate("statdate"), getString("memo"));
			}
			for (Object record : selected)
			{
				((StatefulMboRemote) record).changeStatus(getString("status"), getDate("statdate"), getString("memo"));
			}
			// The set is saved once, after every record has changed.
			super.save(mbo);
		}
		catch (RemoteException e)
		{
			handleRemoteException(e);
		}
	}

	public int execute() throws MXException, RemoteException
	{
		// Takes the one-record path, not the selection path.
		save();
		sessionContext.queueRefreshEvent();
		return 1;
	}
}
