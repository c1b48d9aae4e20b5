/*
 * Builds each site record as a Site through getMboInstance, so every record read from the set
 * offers SiteRemote.
 */
package psdi.app.site;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A set of sites.
 */
public class SiteSet extends MboSet
{
    public SiteSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new Site(ms);
    }
}
