/*
 * A record whose add hook has its owning WogenSet stamp it with the shared run id, run date and
 * next run order.
 */
package psdi.app.pm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class Wogen extends Mbo implements WogenRemote
{
	public Wogen(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}

	public void add() throws MXException, RemoteException
	{
		((WogenSet)getThisMboSet()).setupWogen(this);
	}
}
