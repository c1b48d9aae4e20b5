/*
 * Holds the data sheet links of an asset. getMboInstance makes each record of the set a
 * PlusCDSAssetsLink, whose add copies the asset number and site from the owning asset.
 */
package psdi.plusc.app.pluscds;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The data sheets linked to an asset.
 */
public class PlusCDSAssetsLinkSet extends MboSet
{
    public PlusCDSAssetsLinkSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new PlusCDSAssetsLink(ms);
    }
}
