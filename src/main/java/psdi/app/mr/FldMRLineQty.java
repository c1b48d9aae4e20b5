/*
 * Keeps an MR line's cost fields in step when its quantity changes. If the quantity is cleared,
 * non-service lines get a line cost of zero, and SERVICE or STDSERVICE lines take their line cost
 * from the unit cost. If a quantity is set, it either drives line cost from unit cost or, when
 * there is no unit cost, derives unit cost back from line cost. Each line-cost recalculation also
 * refreshes the owner's totalcost and calls setLineCosts. Lines with a contract reference end with
 * their cost and order-unit fields read-only.
 */
package psdi.app.mr;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;
import psdi.util.MXMath;

public class FldMRLineQty extends MboValueAdapter
{
	public FldMRLineQty(MboValue mbv)
			throws MXException
	{
		super(mbv);
	}

	public void action()
			throws MXException, RemoteException
	{
		MRLine mrline = (MRLine) getMboValue().getMbo();
		getMboValue("linecost").getDouble();
		if (getMboValue().isNull())
		{
			String maxLineType = mrline.getInternalLineType();
			if (!maxLineType.equalsIgnoreCase("SERVICE") && !maxLineType.equalsIgnoreCase("STDSERVICE"))
			{
				getMboValue("linecost").setValue(0D, 2L);
				return;
			}
			if (!mrline.isNull("unitcost"))
			{
				mrline.setValue("linecost", mrline.getDouble("unitcost"), NOACCESSCHECK);
				mrline.getOwner().setValue("totalcost", mrline.reCalculateTotalCost(), NOACCESSCHECK);
				((MRLine)getMboValue().getMbo()).setLineCosts(getMboValue("linecost").getDouble());
			}
			return;
		}
		// The quantity is validated only when the line names a storeroom.
		if (!mrline.getString("storeloc").equals(""))
			mrline.validateQty();
		// Unlocked so the unit cost can be written below; contract lines lock it again at the end.
		mrline.setFieldFlag("unitcost", READONLY, false);
		if (!mrline.isNull("unitcost"))
		{
			// Example: qty 3 and unitcost 2.5 give linecost 7.5.
			mrline.setValue("linecost", MXMath.multiply(getMboValue().getDouble(), mrline.getDouble("unitcost")), NOACCESSCHECK);
			mrline.getOwner().setValue("totalcost", mrline.reCalculateTotalCost(), NOACCESSCHECK);
			((MRLine)getMboValue().getMbo()).setLineCosts(getMboValue("linecost").getDouble());
		} else
		if (getMboValue().getDouble() != 0.0D)
			mrline.setValue("unitcost", MXMath.divide(mrline.getDouble("linecost"), getMboValue().getDouble()), 11L);
		else
			mrline.setValue("unitcost", 0, NOACCESSCHECK);
		if (!mrline.getString("contractrefid").equals(""))
		{
			mrline.setFieldFlag("unitcost", READONLY, true);
			mrline.setFieldFlag("linecost", READONLY, true);
			mrline.setFieldFlag("orderunit", READONLY, true);
		}
	}
}
