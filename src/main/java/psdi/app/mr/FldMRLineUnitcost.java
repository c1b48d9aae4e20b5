/*
 * Keeps line cost in step when an MR line's unit cost changes. With a quantity set, line cost
 * becomes unit cost times quantity, and the owner's totalcost and setLineCosts are refreshed.
 * Without a quantity, service lines copy unit cost into line cost, and other lines turn a zero
 * unit cost into null.
 */
package psdi.app.mr;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;
import psdi.util.MXMath;

public class FldMRLineUnitcost extends MboValueAdapter
{
	public FldMRLineUnitcost(MboValue mbv)
			throws MXException
	{
		super(mbv);
	}

	public void action()
			throws MXException, RemoteException
	{
		MRLine mrline = (MRLine) getMboValue().getMbo();
		if (getMboValue().isNull())
		{
			// A cleared unit cost is rebuilt from line cost over quantity; for example, linecost
			// 10 and qty 4 give 2.5. A quantity of zero sets it to 0, and a null quantity leaves
			// it null.
			if (getMboValue("qty").getDouble() != 0.0D)
				getMboValue("unitcost").setValue(MXMath.divide(getMboValue("linecost").getDouble(), getMboValue("qty").getDouble()), 2L);
			else
			if (!getMboValue("qty").isNull())
				mrline.setValue("unitcost", 0D, NOACCESSCHECK);
			return;
		}
		if (!mrline.isNull("qty"))
		{
			mrline.setValue("linecost", MXMath.multiply(getMboValue().getDouble(), mrline.getDouble("qty")), NOACCESSCHECK);
			mrline.getOwner().setValue("totalcost", mrline.reCalculateTotalCost(), NOACCESSCHECK);
			((MRLine)getMboValue().getMbo()).setLineCosts(getMboValue("linecost").getDouble());
		} 
		else
		{
			String maxLineType = mrline.getInternalLineType();
			// The isNull check repeats the outer branch's condition, so here it only matters that
			// the line is SERVICE or STDSERVICE.
			if ((maxLineType.equalsIgnoreCase("SERVICE") || maxLineType.equalsIgnoreCase("STDSERVICE")) && mrline.isNull("qty"))
			{
				mrline.setValue("linecost", mrline.getDouble("unitcost"), NOACCESSCHECK);
				return;
			}
			if (mrline.getDouble("unitcost") == 0.0D)
				mrline.setValueNull("unitcost", NOACCESSCHECK);
		}
	}

	public void validate()
			throws MXException, RemoteException
	{
		super.validate();
	}
}
