/*
 * When a cost line's percentage changes, recomputes its quantity, line cost and loaded cost as
 * that share of the owning PR line. With no order quantity on the PR line, only the two costs are
 * scaled. Otherwise it totals every cost line in the same set that is not marked for deletion and
 * takes this line's own values out of the sums. When the percentages add to exactly 100, this line
 * gets whatever remains of the PR line's amounts instead of a plain share.
 */
package psdi.app.pr;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

/**
 * Field implementation for the PERCENTAGE field in the PRCOST object.
 */
public class FldPRCostPercentage extends MboValueAdapter
{
    public FldPRCostPercentage(MboValue mbv) throws MXException
    {
        super(mbv);
    }

    public void action() throws MXException, RemoteException
    {
        super.action();

        if (getMboValue().isNull())
        {
            // A cleared percentage is treated as 0, so the scaling below yields zero amounts.
            getMboValue().setValue(0.0, 11L);
        }

        MboRemote prCostRemote = getMboValue().getMbo();
        MboRemote prLineRemote = prCostRemote.getOwner();

        double percentage = getMboValue().getDouble();
        if (prLineRemote.isNull("orderqty"))
        {
            // Without an order quantity the quantity field is left untouched; e.g. 25% of a line
            // cost of 200 gives 50.
            getMboValue("linecost").setValue(prLineRemote.getDouble("linecost") * percentage / 100, 11L);
            getMboValue("loadedcost").setValue(prLineRemote.getDouble("loadedcost") * percentage / 100, 11L);
        }
        else
        {
            double quantity = prLineRemote.getDouble("orderqty");

            // Totals of the cost lines that are not being deleted
            double prCostQty = 0.0;
            double prCostLineCost = 0.0;
            double prCostLineLoadedCost = 0.0;
            double totalPRCostPercentage = 0.0;

            MboSetRemote prCostMboSet = getMboValue().getMbo().getThisMboSet();
            if (!prCostMboSet.isEmpty())
            {
                MboRemote cost = null;
                // The loop stops at the first index for which getMbo returns null.
                for (int i = 0; ((cost = prCostMboSet.getMbo(i)) != null); i++)
                {
                    if (!cost.toBeDeleted())
                    {
                        prCostQty += cost.getDouble("quantity");
                        prCostLineCost += cost.getDouble("linecost");
                        prCostLineLoadedCost += cost.getDouble("loadedcost");
                        totalPRCostPercentage += cost.getDouble("percentage");
                    }
                }
            }
            // Subtracting this line's own values leaves the totals of the other lines, while the
            // percentage total still includes this line.
            prCostQty = prCostQty - getMboValue().getMbo().getDouble("quantity");
            double linecost = prLineRemote.getDouble("linecost");
            prCostLineCost = prCostLineCost - getMboValue().getMbo().getDouble("linecost");
            double loadedcost = prLineRemote.getDouble("loadedcost");
            prCostLineLoadedCost = prCostLineLoadedCost - getMboValue().getMbo().getDouble("loadedcost");

            if (totalPRCostPercentage == 100.0)
            {
                prCostRemote.setValue("quantity", quantity - prCostQty, 11L);
                prCostRemote.setValue("linecost", linecost - prCostLineCost, 11L);
                prCostRemote.setValue("loadedcost", loadedcost - prCostLineLoadedCost, 11L);
            }
            else
            {
                getMboValue("quantity").setValue(quantity * percentage / 100, 11L);
                getMboValue("linecost").setValue(linecost * percentage / 100, 11L);
                getMboValue("loadedcost").setValue(loadedcost * percentage / 100, 11L);
            }
        }
    }
}
