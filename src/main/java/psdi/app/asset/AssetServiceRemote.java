package psdi.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * The asset service, as its callers see it.
 */
public interface AssetServiceRemote
{
    /**
     * A null or empty attributeName means the asset that owns the record.
     */
    public void setLinearInfo(MboRemote mbo, String attributeName) throws MXException, RemoteException;

    public void initLinearAttrs(MboRemote mbo, String attributeName) throws MXException, RemoteException;
}
