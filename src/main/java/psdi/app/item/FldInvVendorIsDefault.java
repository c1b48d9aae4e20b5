/*
 * Field class for an inventory vendor's default flag; on action it only casts its record to
 * InvVendor.
 */
package psdi.app.item;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

public class FldInvVendorIsDefault extends MboValueAdapter
{
	public FldInvVendorIsDefault(MboValue mbv) throws MXException
	{
		super(mbv);
	}

	public void action() throws MXException, RemoteException
	{
		InvVendor vendor = (InvVendor) getMboValue().getMbo();
	}
}
