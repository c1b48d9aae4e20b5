package psdi.app.asset;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;

/**
 * An asset of the record's site: the value must name an asset of ASSET there.
 */
public class FldAssetnum extends MAXTableDomain
{
    public FldAssetnum(MboValue mbv) throws MXException
    {
        super(mbv);
        // Matching on the field's own name lets this domain serve any attribute that holds an
        // asset number.
        setRelationship("ASSET", "assetnum = :" + mbv.getName() + " and siteid = :siteid");
        setErrorMessage("asset", "invalidasset");
    }

    /**
     * An asset of the record's site of the kind: ROTATING lists only the assets of rotating
     * items.
     */
    public FldAssetnum(MboValue mbv, String assetType) throws MXException
    {
        this(mbv);
        // Any other kind, including null, lists all assets of the site.
        if ("ROTATING".equalsIgnoreCase(assetType))
            setListCriteria("itemnum in (select itemnum from item where rotating = 1)");
    }
}
