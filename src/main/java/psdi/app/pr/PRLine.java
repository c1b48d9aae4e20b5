package psdi.app.pr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A line of a purchase requisition; its cost lines (PRCOST) share its line cost.
 */
public class PRLine extends Mbo implements PRLineRemote
{
    public PRLine(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    /**
     * A line added under a requisition takes its number and site, and the next line number.
     */
    public void add() throws MXException, RemoteException
    {
        super.add();
        MboRemote pr = getOwner();
        // A line whose owner is not a PR keeps its own number and site.
        if (pr != null && pr.isBasedOn("PR"))
        {
            setValue("prnum", pr.getString("prnum"), 11L);
            setValue("siteid", pr.getString("siteid"), 11L);
        }
        setValue("prlinenum", (int) getThisMboSet().max("prlinenum") + 1, 11L);
    }
}
