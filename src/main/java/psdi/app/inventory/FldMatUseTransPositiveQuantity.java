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

	/**
	 * An issue read shows its quantity above zero.
	 */
	public void initValue() throws MXException, RemoteException
	{
		// A null quantity leaves this field empty. The flags keep the value shown here from firing
		// action() and writing quantity back.
		if (!getMboValue("quantity").isNull())
			getMboValue().setValue(-getMboValue("quantity").getDouble(), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
	}

	public void action() throws MXException, RemoteException
	{
		// A quantity of 5 entered gives a transaction quantity of -5.
		getMboValue().getMbo().setValue("quantity", -getMboValue().getDouble(), NOACCESSCHECK);
	}
}
