package psdi.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class AssetLocUserCust extends Mbo implements AssetLocUserCustRemote
{
    private MboRemote owner = null;

    /**
     * AssetLocUserCust constructor
     *
     * @param ms MboSet
     * @throws RemoteException
     * @throws MXException
     */
    public AssetLocUserCust(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
        // Captured at construction and reused by add(); a set with no owner makes add() fail on
        // orgid.
        this.owner = this.getOwner();
    }

    /**
     * Sets new AssetLocUserCust values
     *
     * @throws RemoteException
     * @throws MXException
     */
    public void add() throws MXException, RemoteException
    {
        this.setValue("isprimary", false, 11L);
        this.setValue("isuser", false, 11L);
        this.setValue("iscustodian", false, 11L);
        this.setValue("orgid", this.owner.getString("orgid"), 11L);
        this.setValue("siteid", this.owner.getString("siteid"), 11L);

        this.setValue("willbeuser", false, 11L);
        this.setValue("willbecustodian", false, 11L);
        this.setValue("willbeprimary", false, 11L);

        this.setValue("addperson", false, 11L);
        this.setValue("modifyperson", false, 11L);
        this.setValue("removeperson", false, 11L);
    }

   
    /**
     * Perform some validation checks on the set before actually saving.
     * 1. Must have one and only one Primary, unless a person is being added.
     * 2. The Person must be designated as a user, custodian, or both.
     * 3. Primary user can't be deleted.
     *
     * @throws RemoteException
     * @throws MXException
     */
    public void save() throws MXException, RemoteException
    {
        MboSetRemote msRemote = this.getThisMboSet();
        int i = 0;
        int primaryCount = 0;
        boolean addPerson = false;
        boolean custodian = false;
        boolean user = false;
        int newPerson = 0;
        MboRemote mboRemote = null;

        // don't do the user/custodian/primary checks
        // for the work order relations.
        if (!msRemote.getRelationName().equals("WOALLASSETUSERCUST") && !msRemote.getRelationName().equals("WOALLLOCUSERCUST")
                && msRemote.count(16) > 0)
        {

            mboRemote = msRemote.getMbo(i);
            
            while (mboRemote != null)
            {
                if (!mboRemote.toBeDeleted())
                {
                    if (mboRemote.getBoolean("isprimary"))                    
                        primaryCount++;
                   
                    // A row being added as a person skips the user/custodian rule and lifts the
                    // one-primary rule for the set.
                    addPerson = mboRemote.getBoolean("addperson");
                    if (addPerson) newPerson++;
                    
                    custodian = mboRemote.getBoolean("iscustodian");
                    user = mboRemote.getBoolean("isuser");

                    if (!addPerson && !user && !custodian)
                        throw new psdi.util.MXApplicationException("locations", "neitherusernorcustodian");
                }
                else
                {
                    // A primary may be deleted only when it is the only row counted.
                    if (mboRemote.getBoolean("isprimary") && msRemote.count(16) > 1)
                        throw new psdi.util.MXApplicationException("locations", "primarycannotbedeleted");
                }                
                i++;
                mboRemote = msRemote.getMbo(i);
            }
            
            // enforce exactly one primary record for this set.
            if (primaryCount != 1 && newPerson == 0)
                throw new MXApplicationException("locations", "exactlyOnePrimaryAllowed");         
        }
        super.save();        
        // Once no add, remove or modify is pending, the planned roles are reset to the saved ones,
        // e.g. isuser true gives willbeuser true.
        if (!(this.getBoolean("addperson") || this.getBoolean("removeperson") || this.getBoolean("modifyperson")))
        {
            this.setValue("willbeuser", this.getBoolean("isuser"), 11L);
            this.setValue("willbecustodian", this.getBoolean("iscustodian"), 11L);
            this.setValue("willbeprimary", this.getBoolean("isprimary"), 11L);
        }

        return;
    }

}
