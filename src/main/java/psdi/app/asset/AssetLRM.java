/*
 * Represents one linear referencing method (LRM) row of a linear asset. init() caches the owning
 * asset in linearasset and makes LRM read-only on rows that are already saved. add() relies on
 * that cached owner to copy the asset keys and to decide whether the row is marked as the base and
 * default LRM. canDelete() refuses to delete the base or default LRM while the asset has more than
 * one LRM, and refuses to delete a saved LRM while the asset has any features.
 */
package psdi.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class AssetLRM extends Mbo implements AssetLRMRemote {

    
    /** Constructor
     *  @param ms the MboSet for this class
     */
    public AssetLRM(MboSet ms) throws RemoteException
    {
            super(ms);
    }

    @Override
    public void add() throws MXException, RemoteException {
         super.add();
         // A unique assetlrmid is generated before the owner's keys are copied.
         getMboValue("assetlrmid").generateUniqueID();
         // Reads linearasset, which init() sets from getOwner().
         setValue("assetuid",linearasset.getInt("assetuid"), 11L);
         setValue("assetnum",linearasset.getString("assetnum"), 11L);
         setValue("siteid",linearasset.getString("siteid"), 11L);
         setValue("orgid",linearasset.getString("orgid"), 11L);
         setValue("isbaselrm",false, 11L);
         setValue("isdefaultlrm",false, 11L);
         // the first LRM of an asset becomes its base and default LRM
         MboSetRemote assetLRMSet = linearasset.getMboSet("ASSETLRM");
         // Both flags depend on the ASSETLRM count: a count of 0 sets both to true, and any other
         // count sets both to false.
         setValue("isdefaultlrm",assetLRMSet.count() == 0, 11L);
         setValue("isbaselrm",assetLRMSet.count() == 0, 11L);
    }
    
 @Override
 public void init() throws MXException {
     super.init();
     // Caches the owner for add(), canDelete() and the private helpers.
     linearasset = getOwner();
     String[] writeableOnInsert = {"LRM"};
     try{
        // LRM can be edited only on a new row. Any exception while setting the flag is ignored.
        this.setFieldFlag(writeableOnInsert, READONLY, !this.toBeAdded());
     }catch (Exception e){
     }
 }

    private boolean inUseLRM() throws MXException, RemoteException {
         // An LRM counts as in use when the asset has any feature at all; it is not checked per
         // LRM.
         return   !linearasset.getMboSet("ASSETFEATURES").isEmpty();  
    }

    private boolean isBase() throws MXException, RemoteException {
         MboSetRemote assetLRMSet = linearasset.getMboSet("ASSETLRM");
         // With one LRM or none, this returns false, so the asset's last LRM is not blocked by the
         // base rule.
         if(assetLRMSet.count() > 1)
            return getBoolean("isbaselrm");
         return false;
     
    }
    private boolean isDefault() throws MXException, RemoteException {
         MboSetRemote assetLRMSet = linearasset.getMboSet("ASSETLRM");
         // Follows the same rule as isBase: the default flag blocks deletion only when the asset
         // has more than one LRM.
         if(assetLRMSet.count() > 1)
            return getBoolean("isdefaultlrm");
         return false;
    }

    @Override
    public void canDelete() throws MXException, RemoteException {
        super.canDelete();
        if (isBase())
            throw new MXApplicationException("linearasset", "nodelete_isBase");
        if (isDefault())
            throw new MXApplicationException("linearasset", "nodelete_isDefault");
        // A new, unsaved LRM skips the in-use check and can be removed even when the asset has
        // features.
        if (!toBeAdded() && inUseLRM())
            throw new MXApplicationException("linearasset", "nodelete_assetlrminuse");
    }
    
    private MboRemote linearasset =null;
}
