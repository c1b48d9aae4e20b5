package psdi.app.contract.warranty;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;

/**
 * The warranty contracts.
 */
public class WarrantyViewSet extends MboSet
{
	public WarrantyViewSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws RemoteException
	{
		return new WarrantyView(ms);
	}
}
