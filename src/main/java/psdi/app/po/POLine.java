package psdi.app.po;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A line of a purchase order (POLINE): what is ordered, how much and at what cost.
 */
public class POLine extends Mbo implements POLineRemote
{
	public POLine(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * A line whose type stands for SERVICE or STDSERVICE (domain LINETYPE) orders a service.
	 */
	public boolean isServiceType() throws MXException, RemoteException
	{
		// Translated first, so a synonym of SERVICE or STDSERVICE counts too; every other line
		// type is not a service.
		String lineType = getTranslator().toInternalStringNoException("LINETYPE", getString("linetype"), this);
		return "SERVICE".equals(lineType) || "STDSERVICE".equals(lineType);
	}

	public boolean isInspectionRequired() throws MXException, RemoteException
	{
		// Read straight from the INSPECTIONREQUIRED flag.
		return getBoolean("inspectionrequired");
	}
}
