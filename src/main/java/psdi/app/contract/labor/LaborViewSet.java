package psdi.app.contract.labor;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * The labor rate contracts.
 */
public class LaborViewSet extends MboSet
{
	public LaborViewSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * The set holds the labor rate contracts only: those of the contract types that are synonyms of
	 * LABOR (CONTRACTTYPE).
	 */
	public void init() throws MXException, RemoteException
	{
		// Lists every external CONTRACTTYPE value whose internal value is LABOR, so synonyms are
		// included.
		setAppWhere("contracttype in (" + MXServer.getMXServer().getMaximoDD().getTranslator().toExternalList("CONTRACTTYPE", "LABOR") + ")");
	}

	protected Mbo getMboInstance(MboSet ms) throws RemoteException
	{
		return new LaborView(ms);
	}
}
