package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A work order of the activity class of work, as the activity object (WOACTIVITY) reads it.
 */
public class WOActivity extends WO implements WOActivityRemote
{
	/**
	 * Made by WOSet for the WOACTIVITY object; this class adds nothing to WO.
	 */
	public WOActivity(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}
}
