/*
 * Holds the control labels (MAXLABELS) and builds each of its objects as a MaxLabels.
 */
package psdi.app.appsetup;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The set of control labels.
 */
public class MaxLabelsSet extends MboSet
{
    public MaxLabelsSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * The base set calls this to make each object that it holds.
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new MaxLabels(ms);
    }
}
