/*
 * Set of software contracts, each record an SFWView. Unlike PurchViewSet, it applies no contract
 * type filter.
 */
package psdi.app.contract.software;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class SFWViewSet extends MboSet
{
    public SFWViewSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new SFWView(ms);
    }
}
