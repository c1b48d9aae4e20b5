package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A specification attribute of a work order (WORKORDERSPEC): added under the work order, with its
 * number and site.
 */
public class WorkOrderSpec extends Mbo
{
	public WorkOrderSpec(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}

	public void add() throws MXException, RemoteException
	{
		super.add();
		MboRemote owner = getOwner();
		// Unlike planned labor and tools, no edit check runs here. A spec row takes the keys of
		// any work order it is added under.
		if (owner instanceof WORemote)
		{
			setValue("wonum", owner.getString("wonum"), 11L);
			setValue("siteid", owner.getString("siteid"), 11L);
		}
	}
}
