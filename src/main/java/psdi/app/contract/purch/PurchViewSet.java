package psdi.app.contract.purch;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * The purchase contracts.
 */
public class PurchViewSet extends MboSet
{
	public PurchViewSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * The set holds the purchase contracts only: those of the contract types that are synonyms of
	 * PURCHASE, PRICE and BLANKET (CONTRACTTYPE).
	 */
	public void init() throws MXException, RemoteException
	{
		// Lists the external CONTRACTTYPE values of PURCHASE, PRICE and BLANKET, synonyms
		// included.
		setAppWhere("contracttype in (" + MXServer.getMXServer().getMaximoDD().getTranslator().toExternalList("CONTRACTTYPE", "PURCHASE,PRICE,BLANKET") + ")");
	}

	protected Mbo getMboInstance(MboSet ms) throws RemoteException
	{
		return new PurchView(ms);
	}
}
