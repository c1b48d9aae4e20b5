package psdi.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.server.MXServer;
import psdi.util.MXException;

public class FldAssetLocRelationTargetAssetNum extends FldAssetnum
{

    public FldAssetLocRelationTargetAssetNum(MboValue mbv)
        throws MXException
    {
        super(mbv);
    }

    public void action()
        throws MXException, RemoteException
    {
        // Sets target-asset flags, clears linear fields, then has the asset service fill linear
        // data; the clearing comes before setLinearInfo so that fresh values are not wiped.
        AssetLocRelationRemote assetLocRelation = (AssetLocRelationRemote) getMboValue().getMbo();
        //Eg: for ASSET, if the ISLINEAR field is set (and if so) based on the STARTMEASURE and ENDMEASURE, make the relevant fields READ-ONLY.
        assetLocRelation.setLinearAttrsREADONLYFlagOnTargetAsset();
        assetLocRelation.clearLinearAssetFields(getMboValue().getAttributeName());   
        
        AssetServiceRemote assetService = (AssetServiceRemote) MXServer.getMXServer().lookup("ASSET");        
        assetService.setLinearInfo(assetLocRelation, getMboValue().getAttributeName());
        
        //If the field is blank, enable Location.
        if (getMboValue().isNull())
            assetLocRelation.setFieldFlag("targetlocation", READONLY, false);
        else//Else clear Location and make it read-only.
        {
            // Target asset and target location are exclusive: filling the asset nulls the location
            // and locks it, and clearing the asset unlocks it.
            assetLocRelation.setValueNull("targetlocation", 11L);
            assetLocRelation.setFieldFlag("targetlocation", READONLY, true);
            
            //If this assetnum happens to be the sourceassetnum, then clear the sourceassetnum.
            if (getMboValue("sourceassetnum").getString().equalsIgnoreCase(getMboValue("targetassetnum").getString()))
                getMboValue("sourceassetnum").setValueNull(2L);      
        }
    }

    public void validate()
        throws MXException, RemoteException
    {
        AssetLocRelation assetrel = (AssetLocRelation) getMboValue().getMbo();
        // Relationship rules are checked on the whole record, not just this field.
        if (assetrel != null)
        {
            assetrel.validateRelationshipRules();
        }
    }
}
