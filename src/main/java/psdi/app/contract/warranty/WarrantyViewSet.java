package psdi.app.contract.warranty;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * The warranty contracts.
 */
public class WarrantyViewSet extends MboSet
{
	public WarrantyViewSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * The set holds the warranty contracts only: those of the contract types that are synonyms of
	 * WARRANTY (CONTRACTTYPE).
	 */
	public void init() throws MXException, RemoteException
	{
		// The translator lists every external CONTRACTTYPE value whose internal value is WARRANTY,
		// so a synonym added later is included with no change here.
		setAppWhere("contracttype in (" + MXServer.getMXServer().getMaximoDD().getTranslator().toExternalList("CONTRACTTYPE", "WARRANTY") + ")");
	}

	protected Mbo getMboInstance(MboSet ms) throws RemoteException
	{
		return new WarrantyView(ms);
	}
}
