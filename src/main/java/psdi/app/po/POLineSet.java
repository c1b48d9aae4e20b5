/*
 * Makes the set of purchase order lines. Each row the framework loads or adds comes back as a
 * POLine, with its service and inspection checks.
 */
package psdi.app.po;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * Set of purchase order lines.
 */
public class POLineSet extends MboSet implements POLineSetRemote
{
	public POLineSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new POLine(ms);
	}
}
