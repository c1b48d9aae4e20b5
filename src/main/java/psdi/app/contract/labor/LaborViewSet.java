package psdi.app.contract.labor;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;

/**
 * The labor rate contracts.
 */
public class LaborViewSet extends MboSet
{
	public LaborViewSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws RemoteException
	{
		return new LaborView(ms);
	}
}
