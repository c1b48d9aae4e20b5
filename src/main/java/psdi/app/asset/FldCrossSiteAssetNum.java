package psdi.app.asset;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;

/**
 * An asset number that may name an asset of any site: the value must name an asset of ASSET,
 * and the record keeps the asset's site in a field of its own.
 */
public class FldCrossSiteAssetNum extends MAXTableDomain
{
    public FldCrossSiteAssetNum(MboValue mbv) throws MXException
    {
        super(mbv);
        // The relationship has no site condition, so an asset number from any site passes.
        setRelationship("ASSET", "assetnum = :" + mbv.getName());
        setErrorMessage("asset", "invalidasset");
    }
}
