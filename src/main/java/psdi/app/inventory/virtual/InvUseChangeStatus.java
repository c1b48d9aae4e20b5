package psdi.app.inventory.virtual;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A row of an inventory usage's change status dialog: it names the usage and the status it has
 * (INVUSESTATUS) beside the new status the user picks.
 */
public class InvUseChangeStatus extends Mbo
{
	public InvUseChangeStatus(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	public void add() throws MXException, RemoteException
	{
		super.add();
		MboRemote invUse = getOwner();
		if (invUse != null)
		{
			setValue("invusenum", invUse.getString("invusenum"), NOACCESSCHECK);
			// Shows the usage's current status beside the new one picked. With no owner both stay
			// empty.
			setValue("invusestatus", invUse.getString("status"), NOACCESSCHECK);
		}
	}
}
