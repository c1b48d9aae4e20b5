package psdi.app.workorder.virtual;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import psdi.app.workorder.WORemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMbo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * The record of the work order change status dialog: the new STATUS, the date it takes effect
 * (STATDATE), a MEMO, the work order's status before (WOSTATUS) and whether it acts on one work
 * order (SINGLEWO 1) or on those selected in the list (0).
 */
public class WOChangeStatus extends NonPersistentMbo
{
	public WOChangeStatus(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}

	public void add() throws MXException, RemoteException
	{
		super.add();
		MboRemote owner = getOwner();
		if (owner != null)
		{
			// WOSTATUS keeps the status before the change. STATUS starts equal to it, so saving
			// without a change leaves every work order as it is.
			setValue("wostatus", owner.getString("status"), 11L);
			setValue("status", owner.getString("status"), 11L);
		}
		setValue("statdate", MXServer.getMXServer().getDate(), 11L);
		setValue("printreport", false, 11L);
		setValue("async", false, 11L);
	}

	/**
	 * Changes the status of the work orders the dialog acts on that do not have it yet; a
	 * refused change leaves that work order as it was, names it among the failed ones and comes
	 * back as a warning of the owner's set.
	 */
	protected void save() throws MXException, RemoteException
	{
		super.save();
		MboRemote owner = getOwner();
		if (!(owner instanceof WORemote))
			return;
		List<MboRemote> targets = new ArrayList<MboRemote>();
		// SINGLEWO 0 acts on the selection of the owner's set. Any other value acts on the owner
		// alone.
		if ("0".equals(getString("singlewo")))
		{
			for (Object selected : owner.getThisMboSet().getSelection())
				targets.add((MboRemote) selected);
		}
		else
			targets.add(owner);
		WOChangeStatusSet set = (WOChangeStatusSet) getThisMboSet();
		// Compared as internal values, so a synonym of the current status counts as no change.
		String status = getTranslator().toInternalString("WOSTATUS", getString("status"), this);
		for (MboRemote target : targets)
		{
			WORemote wo = (WORemote) target;
			if (wo.getInternalStatus().equals(status))
				continue;
			// From the list, work with a PMNUM is cancelled only once the user has agreed. A
			// single work order is never held back this way.
			if (status.equals("CAN") && !wo.isNull("pmnum") && "0".equals(getString("singlewo")) && !set.isPMWOCancelAllowed())
				continue;
			try
			{
				// The status is passed on as the user entered it, with access modifier 0.
				wo.changeStatus(getString("status"), getDate("statdate"), getString("memo"), 0L);
			}
			catch (MXApplicationException e)
			{
				// Only MXApplicationException is caught, so the remaining work orders are still
				// changed. Any other error ends the save.
				set.addFailed(wo.getInt("workorderid"));
				owner.getThisMboSet().addWarning(e);
			}
		}
	}
}
