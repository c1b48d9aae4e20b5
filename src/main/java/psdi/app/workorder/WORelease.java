package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A work order of the release class of work, as the release object (WORELEASE) reads it.
 */
public class WORelease extends WO implements WOReleaseRemote
{
	/**
	 * Made by WOSet for the WORELEASE object; this class adds nothing to WO.
	 */
	public WORelease(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}
}
