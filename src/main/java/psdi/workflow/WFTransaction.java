package psdi.workflow;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * One step of a workflow's history: what was done, at which node, by whom and when. Once
 * written it is not changed.
 */
public class WFTransaction extends Mbo
{
    public WFTransaction(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    public void init() throws MXException
    {
        super.init();
        // Rows read from the database become read-only, so only a row still being added can be
        // set.
        if (!toBeAdded())
            setFlag(READONLY, true);
    }
}
