package psdi.app.site;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/**
 * A site (SITEID) of an organization (ORGID): the place that records of sites belong to.
 */
public class Site extends Mbo implements SiteRemote
{
    /**
     * No rules of its own beyond those of Mbo.
     */
    public Site(MboSet ms) throws RemoteException
    {
        super(ms);
    }
}
