/*
 * Set of software licenses, whose factory builds each row as a SfwLicense.
 */
package psdi.app.sfwlicview;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class SfwLicenseSet extends MboSet
{
    public SfwLicenseSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    /**
     * MboSet calls this for each row it creates, passing this set as owner.
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new SfwLicense(ms);
    }
}
