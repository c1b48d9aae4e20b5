package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * The multiple assets, locations and CIs of a work order or ticket (MULTIASSETLOCCI).
 */
public class MultiAssetLocCISet extends MboSet
{
	public MultiAssetLocCISet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * Every row of this set, read or added, is a MultiAssetLocCI.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new MultiAssetLocCI(ms);
	}

	/**
	 * Adds each asset selected in the asset set to the record's multiple assets, unless it is
	 * there already.
	 */
	static public void copyAssets(MboSetRemote multi, MboSetRemote assets, String recordkey, String recordclass, String worksiteid) throws MXException, RemoteException
	{
		for (Object o : assets.getSelection())
		{
			MboRemote asset = (MboRemote) o;
			boolean there = false;
			// An asset counts as already there by its number alone, whatever its site. Rows added
			// earlier in this loop are also scanned, so one asset selected twice gets one row.
			for (int i = 0; !there && multi.getMbo(i) != null; i++)
				there = multi.getMbo(i).getString("assetnum").equals(asset.getString("assetnum"));
			if (there)
				continue;
			// The new row and its values skip the access check.
			MboRemote row = multi.add(NOACCESSCHECK);
			row.setValue("recordkey", recordkey, NOACCESSCHECK);
			row.setValue("recordclass", recordclass, NOACCESSCHECK);
			// With no work site given, each row takes the site of its own asset.
			row.setValue("worksiteid", worksiteid == null ? asset.getString("siteid") : worksiteid, NOACCESSCHECK);
			row.setValue("assetnum", asset.getString("assetnum"), NOACCESSCHECK);
			row.setValue("siteid", asset.getString("siteid"), NOACCESSCHECK);
			row.setValue("location", asset.getString("location"), NOACCESSCHECK);
		}
	}
}
