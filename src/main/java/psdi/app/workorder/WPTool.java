package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A line of the planned tools of a work order (WPTOOL): added under a work order whose plans may
 * still change, with its number and site.
 */
public class WPTool extends Mbo
{
	public WPTool(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}

	public void add() throws MXException, RemoteException
	{
		super.add();
		// This runs after super.add. A row with no work order owner gets no wonum or siteid.
		MboRemote owner = getOwner();
		if (owner instanceof WORemote)
		{
			((WORemote) owner).canEditRelatedSet("WPTOOL");
			// canEditRelatedSet runs first, so an add it refuses sets neither key.
			setValue("wonum", owner.getString("wonum"), 11L);
			setValue("siteid", owner.getString("siteid"), 11L);
		}
	}
}
