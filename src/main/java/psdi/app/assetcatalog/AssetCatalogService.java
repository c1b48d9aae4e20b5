package psdi.app.assetcatalog;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.AppService;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * The asset catalog service: it gives records the specifications of their classification.
 */
public class AssetCatalogService extends AppService implements AssetCatalogServiceRemote
{
    public AssetCatalogService() throws RemoteException
    {
        super();
    }

    public AssetCatalogService(MXServer mxServer) throws RemoteException
    {
        super(mxServer);
    }

    /**
     * Adds to the asset's specifications (ASSETSPECCLASS) one for each attribute of the
     * classification (CLASSSPEC) of the item of the asset's item set.
     */
    public void generateSpecSet(MboRemote asset, String itemnum) throws MXException, RemoteException
    {
        // :itemsetid is bound from the asset's own ITEMSETID, and :1 from the item number given.
        SqlFormat sqf = new SqlFormat(asset, "itemnum = :1 and itemsetid = :itemsetid");
        sqf.setObject(1, "ITEM", "ITEMNUM", itemnum);
        MboRemote item = asset.getMboSet("$SPECITEM", "ITEM", sqf.format()).getMbo(0);
        // No matching item, or an item without a classification, adds no specifications.
        if (item == null || item.isNull("classstructureid"))
            return;
        sqf = new SqlFormat(asset, "classstructureid = :1");
        sqf.setObject(1, "CLASSSPEC", "CLASSSTRUCTUREID", item.getString("classstructureid"));
        MboSetRemote classSpecs = asset.getMboSet("$CLASSSPEC", "CLASSSPEC", sqf.format());
        // Existing specifications are not checked, so a second call adds every attribute again.
        MboSetRemote assetSpecs = asset.getMboSet("ASSETSPECCLASS");
        MboRemote classSpec;
        for (int i = 0; (classSpec = classSpecs.getMbo(i)) != null; i++)
        {
            MboRemote spec = assetSpecs.addAtEnd(MboConstants.NOACCESSCHECK);
            spec.setValue("assetnum", asset.getString("assetnum"), 11L);
            spec.setValue("siteid", asset.getString("siteid"), 11L);
            spec.setValue("classstructureid", classSpec.getString("classstructureid"), 11L);
            spec.setValue("assetattrid", classSpec.getString("assetattrid"), 11L);
            spec.setValue("measureunitid", classSpec.getString("measureunitid"), 11L);
        }
    }

    /**
     * The classification of the unique id (CLASSSTRUCTUREUID) given, or null where none is.
     */
    public MboRemote getClassStructure(UserInfo userInfo, String uniqueId) throws MXException, RemoteException
    {
        MboSetRemote classes = getMboSet("CLASSSTRUCTURE", userInfo);
        SqlFormat sqf = new SqlFormat("classstructureuid = :1");
        // The id must be a whole number once trimmed. Otherwise parseLong throws
        // NumberFormatException.
        sqf.setLong(1, Long.parseLong(uniqueId.trim()));
        classes.setWhere(sqf.format());
        classes.reset();
        return classes.getMbo(0);
    }

    /**
     * The classification whose path from the top of its hierarchy (the classification ids from
     * the top down, joined by \) is the one given, in any case; null where none is.
     */
    public MboRemote getClassStructureFromPath(UserInfo userInfo, String hierarchyPath) throws MXException, RemoteException
    {
        // The regex matches a single backslash. For example, "pumps\centrifugal" becomes PUMPS and
        // then CENTRIFUGAL, each looked up in upper case.
        String[] ids = hierarchyPath.trim().toUpperCase().split("\\\\");
        MboSetRemote classes = getMboSet("CLASSSTRUCTURE", userInfo);
        MboRemote found = null;
        for (String id : ids)
        {
            // The first id must be a top-level class, and each later id must be a child of the
            // class found just before it. The first step that matches nothing returns null.
            SqlFormat sqf = new SqlFormat(found == null ? "classificationid = :1 and parent is null" : "classificationid = :1 and parent = :2");
            sqf.setString(1, id.trim());
            if (found != null)
                sqf.setString(2, found.getString("classstructureid"));
            classes.setWhere(sqf.format());
            classes.reset();
            found = classes.getMbo(0);
            if (found == null)
                return null;
        }
        return found;
    }
}
