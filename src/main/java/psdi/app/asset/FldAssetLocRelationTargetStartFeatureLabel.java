package psdi.app.asset;

import java.rmi.RemoteException;
import java.util.Hashtable;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

/**
 * Start feature label on the target side; maps route the shared logic to the TARGETSTART* fields
 * and the target end label.
 */
public class FldAssetLocRelationTargetStartFeatureLabel extends FldStartFeatureLabel
{
	private static final Hashtable<String, String> attrLRM_attrAsset = new Hashtable();
    private static final Hashtable<String,String> attrsTargetStart = new Hashtable();
    private static final String assetfeatureRelationshipName = "TARGETSTARTASSETFEATURE";
    
    static 
    {
        attrLRM_attrAsset.put("TARGETSTARTFEATURELABEL", "TARGETASSETNUM");
        attrsTargetStart.put("MEASURE", "TARGETSTARTMEASURE");
        attrsTargetStart.put("OFFSET", "TARGETSTARTOFFSET");
        attrsTargetStart.put("ASSETFEATUREID", "TARGETSTARTASSETFEATUREID");
        attrsTargetStart.put("BASEMEASURE", "TARGETSTARTBASEMEASURE");
        attrsTargetStart.put("BASEMEASUREUNITID", "TARGETBASEMEASUREUNITID");
        attrsTargetStart.put("MEASUREUNITID", "TARGETSTARTMEASUREUNITID");
        attrsTargetStart.put("ENDFEATURELABEL", "TARGETENDFEATURELABEL");
    }
    
    public FldAssetLocRelationTargetStartFeatureLabel(MboValue mbo)
    {
    	super(mbo, attrLRM_attrAsset, attrsTargetStart);
    }
    
    /**
     * Initialise the Asset relationship name in the parent class.
     * After that call the superClass function.
     */
    @Override
    public void initValue() throws MXException, RemoteException 
    {
    	// The relationship name must be in place before super.initValue() uses it.
    	setAssetFeatureRelationship(assetfeatureRelationshipName);
    	super.initValue();
    }
    
    /**
     * The list of Asset Features should match the lookup value.
     * Source Asset > Source Start Feature Label or
     * Target Asset > Target Start Feature Label
     */
    public MboSetRemote getList() throws MXException, RemoteException
    {
        MboRemote assetLocRelation = getMboValue().getMbo();
        MboRemote asset = assetLocRelation.getOwner();
        // Despite its name, this holds the target asset number, and the owner is compared against
        // the target.
        String srcAsset = assetLocRelation.getString("targetassetnum");
        
        //If the owner is the target Asset, then use the ASSETFEATURES_ALL relationship
        if (asset.getString("assetnum").equalsIgnoreCase(srcAsset))
            return asset.getMboSet("ASSETFEATURES_ALL");
        
        //If the owner is the Source Asset or anything else, then fetch the Target Asset's relationship
        asset = assetLocRelation.getMboSet("TARGETASSET").getMbo(0);
        // Null when the target asset cannot be found through TARGETASSET.
        if (asset != null)
        	return asset.getMboSet("ASSETFEATURES_ALL");
    
        //This should be a rare case. When the target asset is not found, return an empty feature set
        return assetLocRelation.getOwner().getMboSet("$ASSETFEATURES_EMPTY", "ASSETFEATURE", "1=2");
    }
}
