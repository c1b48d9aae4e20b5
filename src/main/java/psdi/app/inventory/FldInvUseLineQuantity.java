/*
 * Reacts to quantity changes on an inventory usage line: a rotating line above one unit loses and
 * locks its rotating asset, and the line cost is recomputed once a use type is set; validate
 * accepts only quantities above zero.
 */
package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class FldInvUseLineQuantity extends MboValueAdapter
{
    public FldInvUseLineQuantity(MboValue mbv) throws MXException
    {
        super(mbv);
    }

    @Override
    public void action() throws MXException, RemoteException
    {

        InvUseLine invuseline = (InvUseLine) getMboValue().getMbo();
        double qty = getMboValue().getDouble();

        if (invuseline.isRotating())
        {
            // A rotating asset is one unit, so any quantity above 1 clears and locks rotassetnum,
            // while 1 or less unlocks it.
            if (qty > 1)
            {
                invuseline.setValueNull("rotassetnum", NOACCESSCHECK);
                invuseline.setFieldFlag("rotassetnum", READONLY, true);
            }
            else
            {
                invuseline.setFieldFlag("rotassetnum", READONLY, false);
            }
        }

        // recalculate linecost when quantity changes
        if (!invuseline.isNull("usetype"))
        {
            invuseline.validateQty();
            double lineCost = 0.0d;

            if (!invuseline.isNull("unitcost"))
            {
                // For example, 3 units at a unit cost of 12.50 give 37.50; a null unit cost leaves
                // the cost at 0.
                lineCost = qty * invuseline.getDouble("unitcost");
            }

            // The stored and displayed line costs always receive the same value.
            invuseline.setValue("linecost", lineCost, NOACCESSCHECK);
            invuseline.setValue("displaylinecost", lineCost, NOACCESSCHECK);
        }
    }

    @Override
    public void validate() throws MXException, RemoteException
    {
        // a zero quantity can't be issued
        if (getMboValue().getDouble() == 0)
        {
            throw new MXApplicationException("inventory", "matusetransZeroQuantity");
        }
        if (getMboValue().getDouble() < 0)
        {
            throw new MXApplicationException("inventory", "negValueNotAllowed");
        }
    }
}
