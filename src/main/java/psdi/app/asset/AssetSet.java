package psdi.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A set of assets.
 */
public class AssetSet extends MboSet implements AssetSetRemote
{
    public AssetSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new Asset(ms);
    }

    /**
     * The item, the asset whose specifications the others copy, and the item's organization
     * record that the assets of the set, added together for one item, share.
     */
    private MboRemote itemMbo;
    private MboRemote assetForSpecifications;
    private MboRemote itemOrgInfo;

    public MboRemote getItemMbo()
    {
        return itemMbo;
    }

    public void setItemMbo(MboRemote item)
    {
        itemMbo = item;
    }

    public MboRemote getAssetForSpecifications()
    {
        return assetForSpecifications;
    }

    public void setAssetForSpecifications(MboRemote asset)
    {
        assetForSpecifications = asset;
    }

    public MboRemote getItemOrgInfo()
    {
        return itemOrgInfo;
    }

    public void setItemOrgInfo(MboRemote info)
    {
        itemOrgInfo = info;
    }

    /**
     * Moves the asset of the set to the location, parent and site held in its NEWLOCATION,
     * NEWPARENT and NEWSITE (a move that an integration message asks for).
     */
    public void moveSingleAsset(Asset asset) throws MXException, RemoteException
    {
        // A null NEWSITE, or one equal to SITEID, leaves the site as it is. The site is set first,
        // so location and parent are set on a record already in the new site.
        if (!asset.isNull("newsite") && !asset.getString("newsite").equals(asset.getString("siteid")))
            asset.setValue("siteid", asset.getString("newsite"), NOACCESSCHECK);
        // A null NEWLOCATION clears the location rather than keeping it; likewise a null NEWPARENT
        // clears the parent.
        if (asset.isNull("newlocation"))
            asset.setValueNull("location", NOACCESSCHECK);
        else
            asset.setValue("location", asset.getString("newlocation"), NOACCESSCHECK);
        if (asset.isNull("newparent"))
            asset.setValueNull("parent", NOACCESSCHECK);
        else
            asset.setValue("parent", asset.getString("newparent"), NOACCESSCHECK);
    }
}
