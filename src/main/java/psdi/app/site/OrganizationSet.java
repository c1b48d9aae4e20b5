/*
 * Builds each organization record as an Organization; getMboInstance is the factory the set calls
 * for every record it holds.
 */
package psdi.app.site;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A set of organizations.
 */
public class OrganizationSet extends MboSet
{
    public OrganizationSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new Organization(ms);
    }
}
