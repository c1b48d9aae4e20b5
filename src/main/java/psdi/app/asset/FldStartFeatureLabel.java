package psdi.app.asset;

import java.util.Hashtable;

import psdi.mbo.MboValue;

/**
 * The label of the feature that a record's start is measured from (STARTFEATURELABEL).
 */
public class FldStartFeatureLabel extends FldFeatureLabel
{
    /**
     * Both constructors pass true to FldFeatureLabel. What the flag selects is decided there.
     */
    public FldStartFeatureLabel(MboValue mbv)
    {
        super(mbv, true);
    }

    /**
     * @param attrLRM_attrAsset maps the label attribute to the attribute naming the asset
     * @param attrs maps MEASURE, OFFSET, ASSETFEATUREID, ... to the record's attributes
     */
    public FldStartFeatureLabel(MboValue mbv, Hashtable<String, String> attrLRM_attrAsset, Hashtable<String, String> attrs)
    {
        super(mbv, true, attrLRM_attrAsset, attrs);
    }
}
