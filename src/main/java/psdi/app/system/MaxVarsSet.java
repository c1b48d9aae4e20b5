package psdi.app.system;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The system variables (MAXVARS) as records: a row with a SITEID or ORGID holds the variable
 * there, the row with neither for the whole system.
 */
public class MaxVarsSet extends MboSet implements MaxVarsSetRemote
{
    public MaxVarsSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        // A plain Mbo: the variables have no rules of their own in this class.
        return new Mbo(ms);
    }
}
