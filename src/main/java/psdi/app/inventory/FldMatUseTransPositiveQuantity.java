package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

/**
 * The quantity of an issue as the user gives it, above zero: the transaction's QUANTITY takes it
 * below zero, as an issue takes stock out.
 */
public class FldMatUseTransPositiveQuantity extends MboValueAdapter
{
	public FldMatUseTransPositiveQuantity(MboValue mbv) throws MXException
	{
		super(mbv);
	}

	public void action() throws MXException, RemoteException
	{
		getMboValue().getMbo().setValue("quantity", -getMboValue().getDouble(), NOACCESSCHECK);
	}
}
