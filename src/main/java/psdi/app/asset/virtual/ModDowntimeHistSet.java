package psdi.app.asset.virtual;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The downtime records of an asset (ASSETSTATUS) as the manage downtime history dialog edits
 * them: execute takes the asset's total downtime to the sum of their hours.
 */
public class ModDowntimeHistSet extends MboSet
{
	public ModDowntimeHistSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new Mbo(ms);
	}

	/**
	 * Rows marked for deletion are left out, so the total follows the dialog's edits before they
	 * are saved. An empty set makes the total 0.
	 */
	public void execute() throws MXException, RemoteException
	{
		MboRemote asset = getOwner();
		if (asset == null)
			return;
		double total = 0;
		for (int i = 0; getMbo(i) != null; i++)
		{
			MboRemote down = getMbo(i);
			if (down.toBeDeleted())
				continue;
			total += down.getDouble("downtime");
		}
		asset.setValue("totdowntime", total, NOACCESSCHECK);
	}
}
