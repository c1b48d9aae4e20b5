/*
 * Holds start center portlets, and getMboInstance makes each row a Layout, so callers can cast
 * rows to LayoutRemote for result set setup.
 */
package psdi.app.scconfig;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The portlets of start centers (LAYOUT).
 */
public class LayoutSet extends MboSet
{
    public LayoutSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new Layout(ms);
    }
}
