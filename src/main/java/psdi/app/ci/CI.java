package psdi.app.ci;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A configuration item: it stands for one asset, location, item or service. An asset or a
 * location may stand behind one CI only, within the CI's site (ASSETLOCSITEID) where one is set.
 */
public class CI extends Mbo implements CIRemote
{
	public CI(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}

	/**
	 * Refuses an asset that another CI already stands for.
	 */
	public void checkAssetUniqueRule() throws MXException, RemoteException
	{
		checkUniqueRule("assetnum", "assetNotUnique");
	}

	/**
	 * Refuses a location that another CI already stands for.
	 */
	public void checkLocationUniqueRule() throws MXException, RemoteException
	{
		checkUniqueRule("location", "locationNotUnique");
	}

	private void checkUniqueRule(String attribute, String errorKey) throws MXException, RemoteException
	{
		// A CI that stands for no asset or location has nothing to clash with.
		if (isNull(attribute))
			return;
		// This CI itself is excluded, so saving it again is not counted as a clash.
		String where = attribute + " = :" + attribute + " and ciid <> :ciid";
		// Without a site, the value is compared across every site.
		if (!isNull("assetlocsiteid"))
			where += " and assetlocsiteid = :assetlocsiteid";
		MboSetRemote others = getMboServer().getMboSet("CI", getUserInfo());
		others.setWhere(new SqlFormat(this, where).format());
		try
		{
			if (!others.isEmpty())
				throw new MXApplicationException("ci", errorKey,
					new Object[] {getString(attribute), others.getMbo(0).getString("cinum")});
		}
		finally
		{
			// The set is closed on both paths, including when the error is thrown.
			others.close();
		}
	}
}
