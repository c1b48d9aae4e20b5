package psdi.app.pr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * Set of the cost lines of a purchase requisition line.
 */
public class PRCostSet extends MboSet
{
    public PRCostSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    /**
     * Every record the set reads or adds is a PRCost.
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new PRCost(ms);
    }
}
