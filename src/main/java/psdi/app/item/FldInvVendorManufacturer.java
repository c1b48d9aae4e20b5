/*
 * Manufacturer lookup for an inventory vendor record, built on FldManufacturer with orgid. The
 * lookup's company value is copied into this field, and the list is limited to companies of the
 * record's organization.
 */
package psdi.app.item;

import java.rmi.RemoteException;

import psdi.app.company.FldManufacturer;
import psdi.mbo.Mbo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class FldInvVendorManufacturer extends FldManufacturer
{
	public FldInvVendorManufacturer(MboValue mbv) throws MXException, RemoteException
	{
		super(mbv, "orgid");
		String target[] =
		{
			getMboValue().getAttributeName()
		};
		String source[] =
		{
			"company"
		};
		// Maps the chosen company's company column onto this field's own attribute, whatever that
		// attribute is named.
		setLookupKeyMapInOrder(target, source);
	}

	public MboSetRemote getList() throws MXException, RemoteException
	{
		Mbo theMbo = getMboValue().getMbo();
		String orgID = theMbo.getString("orgid");
		// The orgid filter is added only when the record returns a non-null orgid.
		if (orgID != null)
			setListCriteria("orgid = :orgid");
		return super.getList();
	}

}
