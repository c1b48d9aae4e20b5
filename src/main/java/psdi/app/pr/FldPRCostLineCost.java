/*
 * When a cost line's line cost changes, recomputes its percentage of the owning PR line's line
 * cost and its share of that line's loaded cost; clearing the line cost clears both.
 */
package psdi.app.pr;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

/**
 * Field implementation for the LINECOST field in the PRCOST object.
 */
public class FldPRCostLineCost extends MboValueAdapter
{
    public FldPRCostLineCost(MboValue mbv) throws MXException
    {
        super(mbv);
    }

    public void action() throws MXException, RemoteException
    {
        MboRemote prCostRemote = getMboValue().getMbo();

        // A null line cost leaves nothing to derive from, so both dependent fields are nulled and
        // the method stops.
        if (getMboValue().isNull())
        {
            prCostRemote.setValueNull("percentage", 11L);
            prCostRemote.setValueNull("loadedcost", 11L);
            return;
        }

        MboRemote prLineRemote = getMboValue().getMbo().getOwner();

        double percentage = prCostRemote.getDouble("percentage");
        // A zero PR line cost skips the division and keeps the stored percentage; e.g. 50 of 200
        // gives 25.
        if (prLineRemote.getDouble("linecost") != 0)
        {
            percentage = (getMboValue().getDouble() * 100) / prLineRemote.getDouble("linecost");
        }

        prCostRemote.setValue("percentage", percentage, 11L);
        // Loaded cost follows the same share, e.g. 25% of a loaded cost of 240 gives 60.
        prCostRemote.setValue("loadedcost", percentage / 100 * prLineRemote.getDouble("loadedcost"), 11L);
    }
}
