package psdi.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * A relation between assets and locations, as its callers see it.
 */
public interface AssetLocRelationRemote extends MboRemote
{
    public void setLinearAttrsREADONLYFlagOnSourceAsset() throws MXException, RemoteException;

    public void setLinearAttrsREADONLYFlagOnTargetAsset() throws MXException, RemoteException;

    /**
     * attributeName picks the side: names starting with SOURCE clear the source values, and all
     * others clear the target's.
     */
    public void clearLinearAssetFields(String attributeName) throws MXException, RemoteException;
}
