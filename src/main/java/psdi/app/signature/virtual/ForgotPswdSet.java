/*
 * Holds the forgotten password request: getMboInstance builds its record as a ForgotPswd, and init
 * makes that record at once.
 */
package psdi.app.signature.virtual;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMboSet;
import psdi.util.MXException;

/**
 * The forgotten password request's set: one record, made with the set.
 */
public class ForgotPswdSet extends NonPersistentMboSet
{
    public ForgotPswdSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new ForgotPswd(ms);
    }

    public void init() throws MXException, RemoteException
    {
        super.init();
        // setup follows super.init so that the set is fully initialized before its record is made.
        setup();
    }
}
