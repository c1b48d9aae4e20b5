package psdi.app.asset;

import java.util.Hashtable;

import psdi.mbo.MboValue;

/**
 * The label of the feature that a record's end is measured from (ENDFEATURELABEL).
 */
public class FldEndFeatureLabel extends FldFeatureLabel
{
    public FldEndFeatureLabel(MboValue mbv)
    {
        // false selects the END attributes: ENDMEASURE, ENDOFFSET, ENDASSETFEATUREID and the
        // others.
        super(mbv, false);
    }

    /**
     * @param attrLRM_attrAsset maps the label attribute to the attribute naming the asset
     * @param attrs maps MEASURE, OFFSET, ASSETFEATUREID, ... to the record's attributes
     */
    public FldEndFeatureLabel(MboValue mbv, Hashtable<String, String> attrLRM_attrAsset, Hashtable<String, String> attrs)
    {
        // With a null map, the label's asset comes from ASSETNUM.
        super(mbv, false, attrLRM_attrAsset, attrs);
    }
}
