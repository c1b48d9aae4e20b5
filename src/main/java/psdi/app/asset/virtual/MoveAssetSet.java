/*
 * Moves a batch of assets listed in memory. save builds one query for every listed asset and site
 * pair and loads those assets. It then copies each listed NEWLOCATION onto the matching asset and
 * saves the assets before this set.
 */
package psdi.app.asset.virtual;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.NonPersistentMboSet;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * The assets to be moved (MOVEASSET, in memory), each with its new location: saving the set
 * moves them, in one transaction; a location that the asset's rules refuse moves none.
 */
public class MoveAssetSet extends NonPersistentMboSet
{
	public MoveAssetSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new Mbo(ms);
	}

	public void save(long accessModifier) throws MXException, RemoteException
	{
		MboSetRemote assets = MXServer.getMXServer().getMboSet("ASSET", getUserInfo());
		// Starting with 1=0 lets each pair be appended with "or", and an empty set matches no
		// asset. With two records the placeholders are :1 and :2, then :3 and :4.
		StringBuilder where = new StringBuilder("1=0");
		for (int i = 0; getMbo(i) != null; i++)
			where.append(" or (assetnum = :").append(2 * i + 1).append(" and siteid = :").append(2 * i + 2).append(")");
		SqlFormat sqf = new SqlFormat(getUserInfo(), where.toString());
		for (int i = 0; getMbo(i) != null; i++)
		{
			sqf.setObject(2 * i + 1, "ASSET", "ASSETNUM", getMbo(i).getString("assetnum"));
			sqf.setObject(2 * i + 2, "ASSET", "SITEID", getMbo(i).getString("siteid"));
		}
		assets.setWhere(sqf.format());
		assets.reset();
		for (int i = 0; getMbo(i) != null; i++)
		{
			MboRemote move = getMbo(i);
			for (int j = 0; assets.getMbo(j) != null; j++)
			{
				MboRemote asset = assets.getMbo(j);
				// The match uses both number and site, as the query does.
				if (asset.getString("assetnum").equals(move.getString("assetnum")) && asset.getString("siteid").equals(move.getString("siteid")))
					asset.setValue("location", move.getString("newlocation"));
			}
		}
		// Assets are saved first, so a location the asset rules refuse throws before this set is
		// saved.
		assets.save(accessModifier);
		super.save(accessModifier);
	}
}
