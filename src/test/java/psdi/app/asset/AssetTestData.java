package psdi.app.asset;

import java.sql.Connection;
import java.sql.PreparedStatement;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.server.DBManager;

/**
 * Rows that the asset tests start from.
 */
class AssetTestData
{
    /**
     * Runs a statement with its parameters and commits it.
     */
    static void exec(String sql, Object... params) throws Exception
    {
        DBManager db = MboTestSupport.server().getDBManager();
        Connection con = db.getConnection(db.getSystemConnectionKey());
        try (PreparedStatement ps = con.prepareStatement(sql))
        {
            // JDBC parameters count from 1, so params[0] binds the first placeholder.
            for (int i = 0; i < params.length; i++)
                ps.setObject(i + 1, params[i]);
            ps.executeUpdate();
            // The commit runs before the connection is freed, and is skipped if the statement
            // fails.
            con.commit();
        }
        finally
        {
            // This runs even when the statement fails, so the system connection is always freed.
            db.freeConnection(db.getSystemConnectionKey());
        }
    }

    /**
     * Saves a new asset of site S1: linear from 0 to 100 (in M) where asked.
     */
    static void asset(String assetnum, boolean linear) throws Exception
    {
        MboSetRemote set = MboTestSupport.getMboSet("ASSET");
        MboRemote asset = set.add();
        asset.setValue("assetnum", assetnum);
        asset.setValue("siteid", "S1");
        asset.setValue("orgid", "O1");
        asset.setValue("islinear", linear);
        // A non-linear asset gets no measures and no base unit.
        if (linear)
        {
            asset.setValue("startmeasure", 0.0D);
            asset.setValue("endmeasure", 100.0D);
            asset.setValue("frommeasure", 0.0D);
            asset.setValue("tomeasure", 100.0D);
            // The base unit is M, and meters on the asset may carry a different unit.
            asset.setValue("basemeasureunitid", "M");
        }
        set.save();
    }

    /**
     * Saves a new feature of the asset, from start to end measure, and gives its id.
     */
    static long feature(String assetnum, String feature, String label, double start, double end) throws Exception
    {
        MboSetRemote set = MboTestSupport.getMboSet("ASSETFEATURE");
        MboRemote af = set.add();
        af.setValue("assetnum", assetnum);
        af.setValue("siteid", "S1");
        af.setValue("feature", feature);
        af.setValue("label", label);
        af.setValue("startmeasure", start);
        af.setValue("endmeasure", end);
        set.save();
        // The id exists only after the save, and callers pass it into raw SQL.
        return af.getLong("assetfeatureid");
    }

    /**
     * The asset, read afresh.
     */
    static MboRemote readAsset(String assetnum) throws Exception
    {
        MboSetRemote set = MboTestSupport.getMboSet("ASSET");
        // The number goes straight into the clause and no site is named, so a match at any site
        // counts.
        set.setWhere("assetnum = '" + assetnum + "'");
        // Only the first match is returned.
        return set.getMbo(0);
    }
}
