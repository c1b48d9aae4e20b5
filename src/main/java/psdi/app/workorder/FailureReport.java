package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A failure code reported for a ticket (FAILUREREPORT).
 */
public class FailureReport extends Mbo
{
    public FailureReport(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * A failure code added under a ticket is the ticket's.
     */
    public void add() throws MXException, RemoteException
    {
        super.add();
        MboRemote owner = getOwner();
        // Only an owner based on TICKET gives its TICKETID. Under any other owner, TICKETID is
        // left as the defaults give it.
        if (owner != null && owner.isBasedOn("TICKET"))
            setValue("ticketid", owner.getString("ticketid"), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
    }
}
