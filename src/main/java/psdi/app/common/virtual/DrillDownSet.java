package psdi.app.common.virtual;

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
 * The asset and location drilldown (DRILLDOWN, in memory): one record holding the location and
 * the asset that the record it was opened from names, from which the trees start.
 */
public class DrillDownSet extends NonPersistentMboSet implements DrillDownSetRemote
{
	/**
	 * These stay true until setOriginatingInfo finds the record, and nothing sets them back.
	 */
	private boolean assetNull = true;
	private boolean locNull = true;
	private boolean assetAttribute = false;

	public DrillDownSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new Mbo(ms);
	}

	/**
	 * Fills the drilldown record from the current record of the originating set: its site, and
	 * the asset or location that the attribute names (an asset brings its location).
	 */
	public void setOriginatingInfo(MboSetRemote originatingSet, String dataAttribute, int pageType) throws MXException, RemoteException
	{
		MboRemote drilldown = getMbo(0);
		MboRemote source = originatingSet.getMbo();
		// Only "assetnum" and "asset", in any case, count as asset attributes; every other name is
		// treated as a location attribute.
		assetAttribute = dataAttribute.equalsIgnoreCase("assetnum") || dataAttribute.equalsIgnoreCase("asset");
		if (assetAttribute)
			drilldown.setValue("assetattribute", dataAttribute, NOACCESSCHECK);
		else
			drilldown.setValue("locattribute", dataAttribute, NOACCESSCHECK);
		// With no current record, only the attribute name is kept; the site, asset and location
		// stay empty.
		if (source == null)
			return;
		String siteid = source.getString("siteid");
		drilldown.setValue("siteid", siteid, NOACCESSCHECK);
		String value = source.getString(dataAttribute);
		String location = value;
		if (assetAttribute)
		{
			MboRemote asset = find("ASSET", "assetnum", value, siteid);
			// An asset's own location replaces the attribute value. An asset that is not found
			// leaves no location to look up.
			location = "";
			if (asset != null)
			{
				assetNull = false;
				drilldown.setValue("assetvalue", asset.getString("assetnum"), NOACCESSCHECK);
				drilldown.setValue("assetuid", asset.getString("assetuid"), NOACCESSCHECK);
				location = asset.getString("location");
				// Each record that is found has its set closed once its values are copied.
				asset.getThisMboSet().close();
			}
		}
		MboRemote loc = find("LOCATIONS", "location", location, siteid);
		if (loc != null)
		{
			locNull = false;
			drilldown.setValue("locvalue", loc.getString("location"), NOACCESSCHECK);
			drilldown.setValue("locationsid", loc.getString("locationsid"), NOACCESSCHECK);
			loc.getThisMboSet().close();
		}
	}

	private MboRemote find(String objectName, String attribute, String value, String siteid) throws MXException, RemoteException
	{
		// An empty value skips the query and counts as not found.
		if (value == null || value.equals(""))
			return null;
		MboSetRemote set = MXServer.getMXServer().getMboSet(objectName, getUserInfo());
		SqlFormat sqf = new SqlFormat(getUserInfo(), attribute + " = :1 and siteid = :2");
		sqf.setObject(1, objectName, attribute.toUpperCase(), value);
		sqf.setObject(2, objectName, "SITEID", siteid);
		set.setWhere(sqf.format());
		set.reset();
		MboRemote mbo = set.getMbo(0);
		// The set is closed here only when it is empty; otherwise it is closed by the caller
		// through the record.
		if (mbo == null)
			set.close();
		return mbo;
	}

	/**
	 * ASSET when opened from an asset that was found, else LOCATION.
	 */
	public String startWithLocationOrAsset() throws MXException, RemoteException
	{
		// When opened from a location, or from an asset that was not found, the trees start at the
		// location.
		return assetAttribute && !assetNull ? "ASSET" : "LOCATION";
	}

	public boolean wasAssetNull() throws MXException, RemoteException
	{
		return assetNull;
	}

	public boolean wasLocNull() throws MXException, RemoteException
	{
		return locNull;
	}
}
