package psdi.app.asset;

import java.rmi.RemoteException;
import java.util.Hashtable;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

/**
 * Start feature label on the source side of an asset-location relation; the maps route the shared
 * feature-label logic in the parent to the SOURCESTART* fields.
 */
public class FldAssetLocRelationSourceStartFeatureLabel extends FldStartFeatureLabel
{
	private static final Hashtable<String, String> attrLRM_attrAsset = new Hashtable();
    private static final Hashtable<String,String> attrsSourceStart = new Hashtable();
    private static final String assetfeatureRelationshipName = "SOURCESTARTASSETFEATURE";
    
    static 
    {
        // The label field is keyed to SOURCEASSETNUM, so features are looked up on the source
        // asset rather than the target.
        attrLRM_attrAsset.put("SOURCESTARTFEATURELABEL", "SOURCEASSETNUM");
        attrsSourceStart.put("MEASURE", "SOURCESTARTMEASURE");
        attrsSourceStart.put("OFFSET", "SOURCESTARTOFFSET");
        attrsSourceStart.put("ASSETFEATUREID", "SOURCESTARTASSETFEATUREID");
        attrsSourceStart.put("BASEMEASURE", "SOURCESTARTBASEMEASURE");
        attrsSourceStart.put("BASEMEASUREUNITID", "SOURCEBASEMEASUREUNITID");
        attrsSourceStart.put("MEASUREUNITID", "SOURCESTARTMEASUREUNITID");
        // The end label is mapped too, so the parent can reach the paired end label on the same
        // side.
        attrsSourceStart.put("ENDFEATURELABEL", "SOURCEENDFEATURELABEL");
    }
    
    public FldAssetLocRelationSourceStartFeatureLabel(MboValue mbo)
    {
    	super(mbo, attrLRM_attrAsset, attrsSourceStart);
    }
    
    /**
     * Initialise the Asset relationship name in the parent class.
     * After that call the superClass function.
     */
    @Override
    public void initValue() throws MXException, RemoteException 
    {
    	// The relationship name must be set before super.initValue(), which may use it to load the
    	// feature; swapping the order would run init without it.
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
        String srcAsset = assetLocRelation.getString("sourceassetnum");
        
        //If the owner is the Source Asset, then use the ASSETFEATURES_ALL relationship
        if (asset.getString("assetnum").equalsIgnoreCase(srcAsset))
        	return asset.getMboSet("ASSETFEATURES_ALL");
        
        //If the owner is the Target Asset or anything else, then fetch the Source Asset's relationship
        asset = assetLocRelation.getMboSet("SOURCEASSET").getMbo(0);
        // An empty SOURCEASSET set, such as a blank or unknown source asset number, yields null
        // here.
        if (asset != null)
        	return asset.getMboSet("ASSETFEATURES_ALL");
        		
        //This should be a rare case. When the source asset is not found, return an empty feature set
        return assetLocRelation.getOwner().getMboSet("$ASSETFEATURES_EMPTY", "ASSETFEATURE", "1=2");
    }
}
