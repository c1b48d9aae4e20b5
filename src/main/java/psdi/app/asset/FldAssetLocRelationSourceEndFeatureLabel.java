/*
 * Source end feature label of an asset relation record. The two static maps bind the parent's
 * generic logic to this record's source-end columns and source asset. Initialisation names the
 * related asset-feature relationship first, and the list offers the features of the source asset.
 */
package psdi.app.asset;

import java.rmi.RemoteException;
import java.util.Hashtable;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class FldAssetLocRelationSourceEndFeatureLabel extends FldEndFeatureLabel
{
	private static final Hashtable<String, String> attrLRM_attrAsset = new Hashtable<String, String>();
	
	static {
		attrLRM_attrAsset.put("SOURCEENDFEATURELABEL", "SOURCEASSETNUM");
	}
	
	/**
	 * Keys are the generic names passed to the parent and values are the matching columns on this
	 * record; the start label key points to the source start label column.
	 */
	private static final Hashtable<String, String> attrsSourceEnd = new Hashtable<String, String>();
	static {
		attrsSourceEnd.put("MEASURE" , "SOURCEENDMEASURE");
		attrsSourceEnd.put("OFFSET" , "SOURCEENDOFFSET");
		attrsSourceEnd.put("ASSETFEATUREID" , "SOURCEENDASSETFEATUREID");
		attrsSourceEnd.put("BASEMEASURE" ,"SOURCEENDBASEMEASURE");
		attrsSourceEnd.put("BASEMEASUREUNITID", "SOURCEBASEMEASUREUNITID");
		attrsSourceEnd.put("MEASUREUNITID", "SOURCEENDMEASUREUNITID");
		attrsSourceEnd.put("STARTFEATURELABEL","SOURCESTARTFEATURELABEL");
	}
	
	private static final String assetfeatureRelationshipName = "SOURCEENDASSETFEATURE";
	
	public FldAssetLocRelationSourceEndFeatureLabel(MboValue mbo)
	{
		super(mbo, attrLRM_attrAsset, attrsSourceEnd);
	}
	
	public void initValue() throws MXException, RemoteException 
    { 
    	// The relationship name is registered before delegating, so it is already in place when
    	// the parent's initialisation runs.
    	super.setAssetFeatureRelationship(assetfeatureRelationshipName);
		super.initValue();
    }
	
	public MboSetRemote getList() throws MXException, RemoteException
	{
		MboRemote assetLocRelation = this.getMboValue().getMbo();
		MboRemote asset = assetLocRelation.getOwner();
		String srcAsset = assetLocRelation.getString("sourceassetnum");
		
		if ( asset.getString("assetnum").equalsIgnoreCase(srcAsset) ) {
			// When the owning asset is itself the source (compared ignoring case), its own
			// features are used without another fetch. Otherwise the source asset is loaded, and
			// if none is found an empty feature set is returned, since 1=2 matches no row.
			return asset.getMboSet("ASSETFEATURES_ALL");
		}else{
			asset = assetLocRelation.getMboSet("SOURCEASSET").getMbo(0);
			return asset != null ?  asset.getMboSet("ASSETFEATURES_ALL") : assetLocRelation.getOwner().getMboSet("$ASSETFEATURES_EMPTY", "ASSETFEATURE", "1=2");
		}
	}
}
