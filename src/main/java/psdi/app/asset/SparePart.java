package psdi.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * A spare part: an item kept for an asset.
 */
public class SparePart extends Mbo
{
	public SparePart(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * Deletes the spare part of this set that has the id.
	 */
	public void deleteSparePart(int sparepartid) throws MXException, RemoteException
	{
		MboSetRemote parts = getThisMboSet();
		MboRemote part;
		// Every record of the set with the id is deleted, not just the first. If none has the id,
		// nothing happens.
		for (int i = 0; (part = parts.getMbo(i)) != null; i++)
		{
			if (part.getInt("sparepartid") == sparepartid)
				part.delete(NOACCESSCHECK);
		}
	}
}
