package psdi.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboValueInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * A history row of an asset feature (ASSETFEATUREHIST): the feature's values from its
 * CREATEDDATE until its REMOVEDDATE.
 */
public class AssetFeatureHist extends Mbo
{
    public AssetFeatureHist(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * A row added under a feature takes the feature's values as they stand now.
     */
    public void add() throws MXException, RemoteException
    {
        MboRemote owner = getOwner();
        // Without an ASSETFEATURE owner, only the created date is set.
        if (owner != null && owner.isBasedOn("ASSETFEATURE"))
        {
            MboSetInfo ownerInfo = ((MboSet)owner.getThisMboSet()).getMboSetInfo();
            for (MboValueInfo mvi : java.util.Collections.list(((MboSet)getThisMboSet()).getMboSetInfo().getMboValuesInfo()))
            {
                MboValueInfo ownerValue = ownerInfo.getMboValueInfo(mvi.getName());
                // The row keeps its own unique id. Attributes the feature lacks, does not store,
                // or leaves null are not copied.
                if (mvi.getName().equals(getUniqueIDName()) || ownerValue == null || !ownerValue.isPersistent() || owner.isNull(mvi.getName()))
                    continue;
                setValue(mvi.getName(), owner.getString(mvi.getName()), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
            }
        }
        // This is set after the copy, so a CREATEDDATE copied from the feature is always replaced
        // by the current date.
        setValue("createddate", MXServer.getMXServer().getDate(), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
    }
}
