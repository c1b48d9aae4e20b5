package psdi.app.contract.lease;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * The lease and rental contracts.
 */
public class LeaseViewSet extends MboSet
{
	public LeaseViewSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * The set holds the lease and rental contracts only: those of the contract types that are
	 * synonyms of LEASE and RENTAL (CONTRACTTYPE).
	 */
	public void init() throws MXException, RemoteException
	{
		// LEASE and RENTAL go to the translator as one comma list, giving the external values of
		// both types.
		setAppWhere("contracttype in (" + MXServer.getMXServer().getMaximoDD().getTranslator().toExternalList("CONTRACTTYPE", "LEASE,RENTAL") + ")");
	}

	protected Mbo getMboInstance(MboSet ms) throws RemoteException
	{
		return new LeaseView(ms);
	}
}
