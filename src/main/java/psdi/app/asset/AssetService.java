package psdi.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.AppService;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * The asset service (ASSET): the linear values that features, specifications and relations
 * of linear assets take from their asset.
 *
 * A record's linear values refer to an asset: with no attribute named, the asset that owns
 * the record, directly or through its owner; with an asset attribute such as SOURCEASSETNUM,
 * the asset it names (the SOURCEASSET relationship), whose values are those with the
 * attribute's prefix (SOURCESTARTMEASURE, ...).
 */
public class AssetService extends AppService implements AssetServiceRemote, MboConstants
{
    /**
     * These are unit attributes without a prefix. setLinearInfo fills each one from the asset's
     * BASEMEASUREUNITID.
     */
    private static final String[] UNITS = {"BASEMEASUREUNITID", "STARTMEASUREUNITID", "ENDMEASUREUNITID"};
    /**
     * These are attributes without a prefix that become read-only when the asset is not linear.
     */
    private static final String[] MEASURES = {"STARTMEASURE", "ENDMEASURE", "STARTOFFSET", "ENDOFFSET", "STARTFEATURELABEL", "ENDFEATURELABEL"};

    public AssetService(MXServer mxServer) throws RemoteException
    {
        super(mxServer);
    }

    /**
     * The asset whose attribute has the value, or null when none has.
     */
    public MboRemote getAsset(UserInfo userInfo, String attributeName, String value) throws MXException, RemoteException
    {
        // A null or empty value finds no asset and runs no query.
        if (value == null || value.equals(""))
            return null;
        MboSetRemote assets = getMXServer().getMboSet("ASSET", userInfo);
        try
        {
            // The value is bound as a parameter typed by ASSET's attribute, not pasted into the
            // where clause.
            SqlFormat sqf = new SqlFormat(userInfo, attributeName + " = :1");
            sqf.setObject(1, "ASSET", attributeName.toUpperCase(), value);
            assets.setWhere(sqf.format());
            assets.reset();
            return assets.getMbo(0);
        }
        finally
        {
            // The set is closed even when the query throws.
            assets.close();
        }
    }

    /**
     * The asset that the record's linear values refer to, or null: an owner, else the asset
     * that the record names.
     */
    static MboRemote getLinearAsset(MboRemote mbo, String attributeName) throws MXException, RemoteException
    {
        if (attributeName != null && !attributeName.equals(""))
        {
            String name = attributeName.toUpperCase();
            // The set name holds the attribute and its value, so each named asset gets its own
            // set.
            return mbo.getMboSet("$" + name + "_" + mbo.getString(name), "ASSET", "assetnum = :" + name + " and siteid = :siteid").getMbo(0);
        }
        // The nearest ASSET owner takes precedence over the record's own ASSETNUM.
        for (MboRemote owner = mbo.getOwner(); owner != null; owner = owner.getOwner())
        {
            if (owner.isBasedOn("ASSET"))
                return owner;
        }
        // Records without an ASSETNUM attribute, or with it null, refer to no asset.
        if (((MboSet)mbo.getThisMboSet()).getMboSetInfo().getMboValueInfo("ASSETNUM") == null || mbo.isNull("assetnum"))
            return null;
        MboSetRemote assets = mbo.getMboSet("$linearAsset", "ASSET", "assetnum = :assetnum and siteid = :siteid");
        assets.setWhere(new SqlFormat(mbo, "assetnum = :assetnum and siteid = :siteid").format());
        assets.reset();
        return assets.getMbo(0);
    }

    private static String prefix(String attributeName)
    {
        // This drops the last eight characters, ASSETNUM: SOURCEASSETNUM (14) gives SOURCE (6). A
        // name shorter than eight characters throws.
        return attributeName == null || attributeName.equals("") ? "" : attributeName.toUpperCase().substring(0, attributeName.length() - 8);
    }

    /**
     * The record's units of measure follow those of a linear asset, where the record has none
     * yet; they are cleared where the asset is not linear.
     */
    public void setLinearInfo(MboRemote mbo, String attributeName) throws MXException, RemoteException
    {
        MboRemote asset = getLinearAsset(mbo, attributeName);
        MboSetInfo info = ((MboSet)mbo.getThisMboSet()).getMboSetInfo();
        // Finding no asset counts as not linear, so the units are cleared.
        boolean linear = asset != null && asset.getBoolean("islinear");
        for (String unit : UNITS)
        {
            String name = prefix(attributeName) + unit;
            if (info.getMboValueInfo(name) == null)
                continue;
            // Units already set on a record of a linear asset are kept. All three units take the
            // asset's base unit.
            if (!linear)
                mbo.setValueNull(name, NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
            else if (mbo.isNull(name))
                mbo.setValue(name, asset.getString("basemeasureunitid"), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
        }
    }

    /**
     * The record's measures, offsets and feature labels are read-only where the asset they
     * refer to is not linear.
     */
    public void initLinearAttrs(MboRemote mbo, String attributeName) throws MXException, RemoteException
    {
        MboRemote asset = getLinearAsset(mbo, attributeName);
        // If no asset is found, nothing changes. This method only sets the read-only flag and
        // never clears it.
        if (asset != null && !asset.getBoolean("islinear"))
            setLinearReadOnly(mbo, prefix(attributeName), true);
    }

    /**
     * Sets the read-only flag of the record's measures, offsets and feature labels with the
     * prefix.
     */
    static void setLinearReadOnly(MboRemote mbo, String prefix, boolean readOnly) throws MXException, RemoteException
    {
        MboSetInfo info = ((MboSet)mbo.getThisMboSet()).getMboSetInfo();
        for (String measure : MEASURES)
        {
            // Attributes the record lacks are skipped.
            if (info.getMboValueInfo(prefix + measure) != null)
                mbo.setFieldFlag(prefix + measure, READONLY, readOnly);
        }
    }
}
