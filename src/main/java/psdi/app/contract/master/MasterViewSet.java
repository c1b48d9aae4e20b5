package psdi.app.contract.master;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * The master contracts.
 */
public class MasterViewSet extends MboSet
{
	public MasterViewSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * The set holds the master contracts only: those of the contract types that are synonyms of
	 * MASTER (CONTRACTTYPE).
	 */
	public void init() throws MXException, RemoteException
	{
		setAppWhere("contracttype in (" + MXServer.getMXServer().getMaximoDD().getTranslator().toExternalList("CONTRACTTYPE", "MASTER") + ")");
	}

	protected Mbo getMboInstance(MboSet ms) throws RemoteException
	{
		// Master contracts are plain Mbo records, so none of Contract's actions or status checks
		// apply to them.
		return new Mbo(ms);
	}
}
