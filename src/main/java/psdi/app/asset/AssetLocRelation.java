package psdi.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetInfo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A relation (RELATIONNUM) from a source asset or location to a target asset or location;
 * between linear assets it also says which stretch of each it joins (SOURCESTARTMEASURE,
 * TARGETSTARTMEASURE, ...).
 */
public class AssetLocRelation extends Mbo implements AssetLocRelationRemote
{
    /**
     * These are the linear attributes of one side, without the SOURCE or TARGET prefix.
     * clearLinearAssetFields clears each one the record has.
     */
    private static final String[] LINEAR = {"STARTMEASURE", "ENDMEASURE", "STARTOFFSET", "ENDOFFSET", "STARTFEATURELABEL",
        "ENDFEATURELABEL", "STARTASSETFEATUREID", "ENDASSETFEATUREID", "STARTBASEMEASURE", "ENDBASEMEASURE",
        "BASEMEASUREUNITID", "STARTMEASUREUNITID", "ENDMEASUREUNITID"};

    public AssetLocRelation(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * The relation must name a relation type, whose USEWITH (RELUSEWITH) says whether it
     * joins assets, locations or both.
     */
    public void validateRelationshipRules() throws MXException, RemoteException
    {
        // With no relation type, there is nothing to check.
        if (isNull("relationnum"))
            return;
        // The set name carries the relation number, so each number gets its own set.
        MboRemote relation = getMboSet("$relation_" + getString("relationnum"), "RELATION", "relationnum = :relationnum").getMbo(0);
        if (relation == null)
            throw new MXApplicationException("relation", "invalidrelation", new Object[] {getString("relationnum")});
        // USEWITH is compared by its internal value, so a translated display value still matches.
        String useWith = getTranslator().toInternalStringNoException("RELUSEWITH", relation.getString("usewith"));
        boolean assets = !isNull("sourceassetnum") || !isNull("targetassetnum");
        boolean locations = !isNull("sourcelocation") || !isNull("targetlocation");
        // A type for assets alone rejects any location on either side, and a type for locations
        // alone rejects any asset. Any other USEWITH allows both.
        if ("ASSET".equals(useWith) && locations || "LOCATION".equals(useWith) && assets)
            throw new MXApplicationException("relation", "relationnotforobject", new Object[] {getString("relationnum"), relation.getString("usewith")});
    }

    private boolean isLinear(String relationName) throws MXException, RemoteException
    {
        // SOURCEASSET becomes SOURCEASSETNUM, the attribute that names that side's asset.
        MboRemote asset = AssetService.getLinearAsset(this, relationName + "NUM");
        return asset != null && asset.getBoolean("islinear");
    }

    /**
     * The source's measures, offsets and labels may be edited only for a linear source asset.
     */
    public void setLinearAttrsREADONLYFlagOnSourceAsset() throws MXException, RemoteException
    {
        AssetService.setLinearReadOnly(this, "SOURCE", !isLinear("SOURCEASSET"));
    }

    /**
     * The target's measures, offsets and labels may be edited only for a linear target asset.
     */
    public void setLinearAttrsREADONLYFlagOnTargetAsset() throws MXException, RemoteException
    {
        AssetService.setLinearReadOnly(this, "TARGET", !isLinear("TARGETASSET"));
    }

    /**
     * Clears the linear values of the side (SOURCE or TARGET) whose asset attribute is named.
     */
    public void clearLinearAssetFields(String attributeName) throws MXException, RemoteException
    {
        // Any attribute not starting with SOURCE (ignoring case) clears the TARGET side.
        String prefix = attributeName.toUpperCase().startsWith("SOURCE") ? "SOURCE" : "TARGET";
        MboSetInfo info = ((MboSet)getThisMboSet()).getMboSetInfo();
        for (String name : LINEAR)
        {
            if (info.getMboValueInfo(prefix + name) != null)
                setValueNull(prefix + name, NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
        }
    }
}
