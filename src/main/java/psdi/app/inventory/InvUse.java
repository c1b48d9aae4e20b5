package psdi.app.inventory;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * An inventory usage: the header of usage lines that issue, transfer or return stock from one
 * storeroom. While its lines are split over bins, lots and rotating assets, it keeps what is
 * still free on each balance and which assets are taken, so that no two lines take the same
 * stock.
 */
public class InvUse extends Mbo implements InvUseRemote
{
	/** Balance id to the quantity still free on it. */
	private final HashMap<Integer, Double> qtyMap = new HashMap<Integer, Double>();
	/** Rotating assets already taken by split lines. */
	private final ArrayList<String> usedRotAssetList = new ArrayList<String>();

	public InvUse(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * The internal value of the status (INVUSESTATUS).
	 */
	public String getStatus() throws MXException, RemoteException
	{
		return getTranslator().toInternalString("INVUSESTATUS", getString("status"), this);
	}

	public HashMap<Integer, Double> getQtyMap() throws MXException, RemoteException
	{
		return qtyMap;
	}

	public void setQtyMap(Integer invBalancesId, double qty) throws MXException, RemoteException
	{
		qtyMap.put(invBalancesId, Double.valueOf(qty));
	}

	public void removeQtyMap(Integer invBalancesId) throws MXException, RemoteException
	{
		qtyMap.remove(invBalancesId);
	}

	public ArrayList<String> getUsedRotAssetList() throws MXException, RemoteException
	{
		return usedRotAssetList;
	}

	public void addToUsedRotAssetList(String assetnum) throws MXException, RemoteException
	{
		if (!usedRotAssetList.contains(assetnum))
			usedRotAssetList.add(assetnum);
	}

	/**
	 * Forgets the rotating assets taken and the balances read by the lines, so that a new
	 * split reads the stock as it stands.
	 */
	public void updateRotAssetAndInvBal() throws MXException, RemoteException
	{
		usedRotAssetList.clear();
		MboSetRemote lines = getMboSet("INVUSELINE");
		if (lines instanceof InvUseLineSet)
			((InvUseLineSet)lines).clearInvBalMap();
	}

	/**
	 * Refuses a rotating asset that another live line of this usage already takes.
	 */
	public void checkRotAssetNumList(String rotassetnum, MboRemote line) throws MXException, RemoteException
	{
		if (rotassetnum == null || rotassetnum.equals(""))
			return;
		MboSetRemote lines = getMboSet("INVUSELINE");
		MboRemote other;
		for (int i = 0; (other = lines.getMbo(i)) != null; i++)
		{
			if (other != line && !other.toBeDeleted() && rotassetnum.equals(other.getString("rotassetnum")))
				throw new MXApplicationException("inventory", "rotAssetAlreadyUsed", new Object[] {rotassetnum});
		}
	}

	/**
	 * Refuses a new asset number that another live split line of this usage already gives.
	 */
	public void checkNewAssetNumList(String newassetnum, MboRemote line) throws MXException, RemoteException
	{
		MboSetRemote splitUseLines = getMboSet("SPLITUSELINE");
		MboRemote splitUseLine;
		for (int i = 0; (splitUseLine = splitUseLines.getMbo(i)) != null; i++)
		{
			MboSetRemote splits = splitUseLine.getMboSet("LINESPLIT");
			MboRemote other;
			for (int j = 0; (other = splits.getMbo(j)) != null; j++)
			{
				if (other != line && !other.toBeDeleted() && newassetnum.equals(other.getString("newassetnum")))
					throw new MXApplicationException("inventory", "newAssetNumAlreadyUsed", new Object[] {newassetnum});
			}
		}
	}
}
