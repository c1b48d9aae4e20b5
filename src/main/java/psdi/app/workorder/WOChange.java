package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A work order of the change class of work, as the change object (WOCHANGE) reads it.
 */
public class WOChange extends WO implements WOChangeRemote
{
	/**
	 * Made by WOSet for the WOCHANGE object; this class adds nothing to WO.
	 */
	public WOChange(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}
}
