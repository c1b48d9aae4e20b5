package psdi.app.asset;

import java.rmi.RemoteException;
import java.util.Hashtable;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

/**
 * End feature label on the target side; its maps point the parent at the TARGETEND* fields and the
 * target start label.
 */
public class FldAssetLocRelationTargetEndFeatureLabel extends FldEndFeatureLabel
{
	private static final Hashtable<String, String> attrLRM_attrAsset = new Hashtable();
    private static final Hashtable<String,String> attrsTargetEnd = new Hashtable();
    private static final String assetfeatureRelationshipName = "TARGETENDASSETFEATURE";
    
    static 
    {
        // Keyed to TARGETASSETNUM, so features come from the target asset.
        attrLRM_attrAsset.put("TARGETENDFEATURELABEL", "TARGETASSETNUM");
        attrsTargetEnd.put("MEASURE", "TARGETENDMEASURE");
        attrsTargetEnd.put("OFFSET", "TARGETENDOFFSET");
        attrsTargetEnd.put("ASSETFEATUREID", "TARGETENDASSETFEATUREID");
        attrsTargetEnd.put("BASEMEASURE", "TARGETENDBASEMEASURE");
        attrsTargetEnd.put("BASEMEASUREUNITID", "TARGETBASEMEASUREUNITID");
        attrsTargetEnd.put("MEASUREUNITID", "TARGETENDMEASUREUNITID");
        attrsTargetEnd.put("STARTFEATURELABEL", "TARGETSTARTFEATURELABEL");
    }
    
    public FldAssetLocRelationTargetEndFeatureLabel(MboValue mbo)
    {
    	super(mbo, attrLRM_attrAsset, attrsTargetEnd);
    }
    
    /**
     * Initialise the Asset relationship name in the parent class.
     * After that call the superClass function.
     */
    @Override
    public void initValue() throws MXException, RemoteException 
    {
    	// Must run before super.initValue() so the parent has the relationship name when it
    	// initialises.
    	setAssetFeatureRelationship(assetfeatureRelationshipName);
    	super.initValue();
    }
    
    /**
     * The list of Asset Features should match the lookup value.
     * Target Asset > Target End Feature Label
     */
    public MboSetRemote getList() throws MXException, RemoteException
    {
        MboRemote assetLocRelation = getMboValue().getMbo();
        MboRemote asset = assetLocRelation.getOwner();
        String tgtAsset = assetLocRelation.getString("targetassetnum");
        
        //If the owner is the Target Asset, then use the ASSETFEATURES_ALL relationship
        if (asset.getString("assetnum").equalsIgnoreCase(tgtAsset))
        	return asset.getMboSet("ASSETFEATURES_ALL");
        
        //If the owner is the Source Asset or anything else, then fetch the Target Asset's relationship
        asset = assetLocRelation.getMboSet("TARGETASSET").getMbo(0);
        // Null when TARGETASSET finds no row, for instance a blank target asset number.
        if (asset != null)
        	return asset.getMboSet("ASSETFEATURES_ALL");
        		
        //This should be a rare case. When the target asset is not found, return an empty feature set
        return assetLocRelation.getOwner().getMboSet("$ASSETFEATURES_EMPTY", "ASSETFEATURE", "1=2");
    }
}
