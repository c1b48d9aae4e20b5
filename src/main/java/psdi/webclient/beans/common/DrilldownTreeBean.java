package psdi.webclient.beans.common;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

/**
 * A tree of the drilldown dialog: the locations of the dialog's site (LOCATIONS), or the assets
 * at the dialog's location (ASSET). Its current record follows the dialog's LOCATIONSID or
 * ASSETUID; a record the user selects becomes the dialog's choice.
 */
public class DrilldownTreeBean extends DataBean
{
	private boolean refreshTree = false;

	protected void initialize() throws MXException, RemoteException
	{
		super.initialize();
		// The tree registers itself with the dialog, which reaches the two trees through these
		// fields.
		if (parent instanceof AssetLocDrilldownBean)
		{
			if (isAssetTree())
				((AssetLocDrilldownBean) parent).assetBean = this;
			else
				((AssetLocDrilldownBean) parent).locationsBean = this;
		}
		// The tree reads its records and picks its current row as soon as it is set up.
		syncUniqueIdWithParent();
	}

	public String getobjectname()
	{
		// A null mboName gives "", which counts as a location tree.
		return mboName == null ? "" : mboName.toUpperCase();
	}

	private boolean isAssetTree()
	{
		return getobjectname().equals("ASSET");
	}

	private String uniqueIdAttribute()
	{
		return isAssetTree() ? "ASSETUID" : "LOCATIONSID";
	}

	/**
	 * The unique id of the record that the dialog has chosen in this tree.
	 */
	public String getuniqueidvalue()
	{
		// With no parent the id is "", which matches no row.
		return parent == null ? "" : parent.getString(uniqueIdAttribute());
	}

	public void setRefreshTree(boolean refreshTree)
	{
		this.refreshTree = refreshTree;
	}

	/**
	 * Reads the tree again for the dialog's site (and location, for assets) and makes the
	 * dialog's chosen record the current one.
	 */
	public void syncUniqueIdWithParent() throws MXException
	{
		if (parent == null)
			return;
		try
		{
			MboSetRemote set = getMboSet();
			// An asset tree is filtered by site and location, a location tree by site only.
			SqlFormat sqf = new SqlFormat(clientSession.getUserInfo(), isAssetTree() ? "siteid = :1 and location = :2" : "siteid = :1");
			// The value is typed by the SITEID attribute of this tree's own object.
			sqf.setObject(1, getobjectname(), "SITEID", parent.getString("siteid"));
			if (isAssetTree())
				sqf.setObject(2, "ASSET", "LOCATION", parent.getString("locvalue"));
			String where = sqf.format();
			// read again when the site or location moved, or when the dialog asked for it
			if (refreshTree || !where.equals(set.getWhere()))
			{
				// The reset reads the set with the new where. The flag is cleared so that a
				// requested read happens only once.
				set.setWhere(where);
				reset();
				refreshTree = false;
			}
			String id = getuniqueidvalue();
			// Rows are read until getMbo returns null, and the first match becomes current. With
			// no match, the current row stays as it was.
			for (int row = 0; set.getMbo(row) != null; row++)
			{
				if (set.getMbo(row).getString(uniqueIdAttribute()).equals(id))
				{
					setCurrentRow(row);
					break;
				}
			}
		}
		catch (RemoteException e)
		{
			handleRemoteException(e);
		}
	}

	/**
	 * The selected record becomes the dialog's location or asset, the one its OK returns.
	 */
	public int selectrecord() throws MXException, RemoteException
	{
		super.selectrecord();
		MboRemote mbo = getMbo();
		// With no record, or with a parent other than the drilldown dialog, nothing is passed
		// back.
		if (mbo == null || !(parent instanceof AssetLocDrilldownBean))
			return 1;
		AssetLocDrilldownBean drilldown = (AssetLocDrilldownBean) parent;
		if (isAssetTree())
		{
			drilldown.setValue("assetvalue", mbo.getString("assetnum"));
			drilldown.setValue("assetuid", mbo.getString("assetuid"));
			// The other kind's flag is cleared, so the dialog returns only the kind chosen last.
			drilldown.clearflag(AssetLocDrilldownBean.DRILLDOWN_DIALOG_RETURN_LOCATION);
			drilldown.setflag(AssetLocDrilldownBean.DRILLDOWN_DIALOG_RETURN_ASSET);
		}
		else
		{
			drilldown.setValue("locvalue", mbo.getString("location"));
			drilldown.setValue("locationsid", mbo.getString("locationsid"));
			drilldown.clearflag(AssetLocDrilldownBean.DRILLDOWN_DIALOG_RETURN_ASSET);
			drilldown.setflag(AssetLocDrilldownBean.DRILLDOWN_DIALOG_RETURN_LOCATION);
		}
		return 1;
	}
}
