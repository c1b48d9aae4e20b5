package psdi.app.company;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;

/**
 * A manufacturer: a company of the organization that the given attribute of the record names.
 */
public class FldManufacturer extends MAXTableDomain
{
	public FldManufacturer(MboValue mbv, String orgAttribute) throws MXException, RemoteException
	{
		super(mbv);
		// The value must name a company whose ORGID equals the record's orgAttribute; any other
		// value is reported as invalidManufacturer.
		setRelationship("COMPANIES", "company = :" + mbv.getAttributeName() + " and orgid = :" + orgAttribute);
		setErrorMessage("company", "invalidManufacturer");
	}
}
