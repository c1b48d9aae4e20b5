package psdi.app.asset;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Map;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * The label of a reference point: an asset feature, of the asset that the label's asset
 * attribute names, that a start or end of the record is measured from. Choosing it gives the
 * record's attributes that the map names (MEASURE, OFFSET, ASSETFEATUREID, BASEMEASURE,
 * BASEMEASUREUNITID, MEASUREUNITID) the feature's values: the measure is the feature's own
 * measure plus the record's offset.
 */
abstract class FldFeatureLabel extends MAXTableDomain
{
    private final boolean start;
    private final Map<String, String> attrs;
    private final String assetAttribute;
    private String assetFeatureRelationship;

    /**
     * start true selects the START attributes, false the END ones.
     */
    FldFeatureLabel(MboValue mbv, boolean start)
    {
        // The delegated constructor creates an empty map, which the puts below fill.
        this(mbv, start, null, null);
        String side = start ? "START" : "END";
        attrs.put("MEASURE", side + "MEASURE");
        attrs.put("OFFSET", side + "OFFSET");
        attrs.put("ASSETFEATUREID", side + "ASSETFEATUREID");
        attrs.put("BASEMEASURE", side + "BASEMEASURE");
        // The base unit is a single attribute shared by both ends.
        attrs.put("BASEMEASUREUNITID", "BASEMEASUREUNITID");
        attrs.put("MEASUREUNITID", side + "MEASUREUNITID");
        assetFeatureRelationship = side + "ASSETFEATURE";
    }

    FldFeatureLabel(MboValue mbv, boolean start, Hashtable<String, String> attrLabelToAsset, Hashtable<String, String> attrs)
    {
        super(mbv);
        this.start = start;
        // A map given by the caller is used as given, not copied.
        this.attrs = attrs == null ? new Hashtable<String, String>() : attrs;
        String asset = attrLabelToAsset == null ? null : attrLabelToAsset.get(mbv.getName());
        // With no mapping for this label, the features come from the record's ASSETNUM.
        assetAttribute = asset == null ? "ASSETNUM" : asset;
        setRelationship("ASSETFEATURE", "assetnum = :" + assetAttribute + " and siteid = :siteid");
    }

    /**
     * Names the relationship that finds the feature of the record's ASSETFEATUREID.
     */
    public void setAssetFeatureRelationship(String relationName)
    {
        // With a caller's map, this must be called before initValue reads the relationship.
        assetFeatureRelationship = relationName;
    }

    /**
     * A record read with a reference feature shows the feature's label.
     */
    public void initValue() throws MXException, RemoteException
    {
        Mbo mbo = getMboValue().getMbo();
        String idAttribute = attrs.get("ASSETFEATUREID");
        // Only an empty label is filled, and only when the record holds a reference feature id.
        if (!getMboValue().isNull() || idAttribute == null || mbo.isNull(idAttribute))
            return;
        MboRemote feature = mbo.getMboSet(assetFeatureRelationship).getMbo(0);
        if (feature == null)
            return;
        // Showing the label must not mark the record as changed, so its modified flag is restored.
        boolean modified = mbo.isModified();
        getMboValue().setValue(feature.getString("label"), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
        mbo.setModified(modified);
    }

    /**
     * The features of the asset.
     */
    public MboSetRemote getList() throws MXException, RemoteException
    {
        String where = getRelationship();
        // List criteria narrow the relationship rather than replacing it.
        if (!getListCriteria().trim().equals(""))
            where = where + " and (" + getListCriteria() + ")";
        return getMboSet(where);
    }

    /**
     * The features of the list whose label holds the value, or is the value where no wild
     * cards are used.
     */
    public MboSetRemote smartFind(String startWith, boolean useWildCards) throws MXException, RemoteException
    {
        MboSetRemote list = getList();
        // Without wild cards, the label must equal the value exactly. A null value is passed as
        // is.
        list.setQbe("label", startWith == null || useWildCards ? startWith : "=" + startWith);
        list.reset();
        return list;
    }

    private MboRemote findFeature() throws MXException, RemoteException
    {
        MboSetRemote list = getList();
        MboRemote feature;
        // Labels are compared ignoring case, so the first case-insensitive match wins.
        for (int i = 0; (feature = list.getMbo(i)) != null; i++)
        {
            if (feature.getString("label").equalsIgnoreCase(getMboValue().getString()))
                return feature;
        }
        return null;
    }

    /**
     * The label must be that of a feature of the list.
     */
    public void validate() throws MXException, RemoteException
    {
        // A null label is always valid.
        if (!getMboValue().isNull() && findFeature() == null)
            throw new MXApplicationException("asset", "invalidfeaturelabel", new Object[] {getMboValue().getString()});
    }

    private void set(String key, MboRemote feature, String featureAttribute) throws MXException, RemoteException
    {
        String name = attrs.get(key);
        // Keys missing from the map, and attributes the record lacks, are skipped.
        if (name == null || ((MboSet)getMboValue().getMbo().getThisMboSet()).getMboSetInfo().getMboValueInfo(name) == null)
            return;
        // A missing feature, or a null feature value, clears the attribute.
        if (feature == null || feature.isNull(featureAttribute))
            getMboValue(name).setValueNull(NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
        else
            getMboValue(name).setValue(feature.getString(featureAttribute), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
    }

    /**
     * The record takes the reference feature's id, units and measures; a cleared label
     * clears the reference.
     */
    public void action() throws MXException, RemoteException
    {
        // Clearing the label clears only the feature id; measures and units keep their values.
        if (getMboValue().isNull())
        {
            set("ASSETFEATUREID", null, null);
            return;
        }
        MboRemote feature = findFeature();
        // An unknown label changes nothing here; validate rejects it.
        if (feature == null)
            return;
        // The feature's START or END values are read, matching this label's side.
        String side = start ? "START" : "END";
        set("ASSETFEATUREID", feature, "ASSETFEATUREID");
        set("BASEMEASUREUNITID", feature, "BASEMEASUREUNITID");
        set("MEASUREUNITID", feature, side + "MEASUREUNITID");
        set("BASEMEASURE", feature, side + "BASEMEASURE");
        String offset = attrs.get("OFFSET");
        // A missing or null offset counts as 0. For example, a feature at STARTMEASURE 120 with
        // offset 5 gives a measure of 125.
        double delta = offset == null || getMboValue().getMbo().getMboValue(offset).isNull() ? 0.0D : getMboValue(offset).getDouble();
        String measure = attrs.get("MEASURE");
        // A feature without a measure leaves the record's measure unchanged.
        if (measure != null && !feature.isNull(side + "MEASURE"))
            getMboValue(measure).setValue(feature.getDouble(side + "MEASURE") + delta, NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
    }
}
