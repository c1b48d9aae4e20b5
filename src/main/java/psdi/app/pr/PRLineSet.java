/*
 * Makes the set of purchase requisition lines. Each row comes back as a PRLine, whose add numbers
 * it one past the highest prlinenum in this set.
 */
package psdi.app.pr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * Set of purchase requisition lines.
 */
public class PRLineSet extends MboSet implements PRLineSetRemote
{
    public PRLineSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new PRLine(ms);
    }
}
