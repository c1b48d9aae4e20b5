/*
 * Source asset field of an asset relation. Each change resets the linear attributes through the
 * record and the asset service. It then makes the source asset and source location mutually
 * exclusive and clears a target that equals the new source.
 */
package psdi.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboValue;
import psdi.server.MXServer;
import psdi.util.MXException;

public class FldAssetLocRelationSourceAssetNum extends FldAssetnum
{
    public FldAssetLocRelationSourceAssetNum(MboValue mbv) throws MXException
    {
		super(mbv);
    }

	public void action()
        throws MXException, RemoteException
    {
        AssetLocRelationRemote assetLocRelation = (AssetLocRelationRemote) getMboValue().getMbo();
        assetLocRelation.setLinearAttrsREADONLYFlagOnSourceAsset();
		assetLocRelation.clearLinearAssetFields(getMboValue().getAttributeName());		    
		AssetServiceRemote assetService = (AssetServiceRemote) MXServer.getMXServer().lookup("ASSET");		
		assetService.setLinearInfo(assetLocRelation, getMboValue().getAttributeName());

		// A cleared source asset unlocks the source location, while a set one empties and locks
		// it.
		if (getMboValue().isNull()) {
			assetLocRelation.setFieldFlag("sourcelocation", MboConstants.READONLY, false);
		} else {
			assetLocRelation.setValueNull("sourcelocation", 11L);
			assetLocRelation.setFieldFlag("sourcelocation", MboConstants.READONLY, true);
			// Source and target are compared ignoring case, so ASSET1 and asset1 count as the same
			// asset and the target is cleared.
			if (getMboValue("sourceassetnum").getString().equalsIgnoreCase(getMboValue("targetassetnum").getString())) {
				getMboValue("targetassetnum").setValueNull(MboConstants.NOACCESSCHECK); // clear targetAssetNum
			}
		}
	}

	public void validate() throws MXException, RemoteException
	{	
		AssetLocRelation assetrel = (AssetLocRelation)getMboValue().getMbo();
	
		if(assetrel==null){
			return;
		}		
		assetrel.validateRelationshipRules();		
	}	
}
