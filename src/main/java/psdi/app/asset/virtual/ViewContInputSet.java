package psdi.app.asset.virtual;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMboSet;
import psdi.util.MXException;

/**
 * The asset whose contracts are viewed (VIEWCONTINPUT, in memory): one record with the asset
 * that an attribute of the owner names, or that was typed in the owner's query, and the owner's
 * site; its CONTRACTS are the contracts that cover that asset.
 */
public class ViewContInputSet extends NonPersistentMboSet implements ViewContInputSetRemote
{
	/**
	 * The owner's assetnum is used unless setAttributeName names another attribute.
	 */
	private String attributeName = "assetnum";
	private String assetValue = null;

	public ViewContInputSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new Mbo(ms);
	}

	/**
	 * The attribute of the owner that names the asset.
	 */
	public void setAttributeName(String attributeName)
	{
		this.attributeName = attributeName;
	}

	/**
	 * The asset typed in the owner's query, which is taken before the owner's attribute; empty
	 * where none was typed.
	 */
	public void setAssetValueIfZombie(String assetValue)
	{
		this.assetValue = assetValue;
	}

	/**
	 * Starts the set afresh with the record of the asset and the owner's site.
	 */
	public MboRemote setup() throws MXException, RemoteException
	{
		MboRemote input = super.setup();
		MboRemote owner = getOwner();
		// A typed asset comes first. Null or empty falls back to the owner's attribute, or to null
		// where there is no owner.
		String asset = assetValue;
		if ((asset == null || asset.equals("")) && owner != null)
			asset = owner.getString(attributeName);
		input.setValue("assetnum", asset, NOACCESSCHECK);
		// Without an owner the site is left unset.
		if (owner != null)
			input.setValue("siteid", owner.getString("siteid"), NOACCESSCHECK);
		return input;
	}
}
