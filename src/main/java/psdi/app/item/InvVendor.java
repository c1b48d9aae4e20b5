package psdi.app.item;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

/**
 * A vendor of an item, with the model and manufacturer that the vendor supplies.
 */
public class InvVendor extends Mbo implements InvVendorRemote
{
	public InvVendor(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * The where clause matching purchase and contract lines of this vendor's model and
	 * manufacturer; an empty one matches null.
	 */
	public String getBasicInvVendorSql() throws MXException, RemoteException
	{
		// A null model and manufacturer give "modelnum is null and manufacturer is null", since "=
		// null" would match no row.
		return attributeClause("modelnum") + " and " + attributeClause("manufacturer");
	}

	private String attributeClause(String attribute) throws MXException, RemoteException
	{
		if (isNull(attribute))
			return attribute + " is null";
		// The value is bound through SqlFormat rather than pasted into the clause.
		SqlFormat sqf = new SqlFormat(attribute + " = :1");
		sqf.setString(1, getString(attribute));
		return sqf.format();
	}

	/**
	 * The parenthesized list of the statuses of purchase orders that count for this vendor:
	 * approved and closed.
	 */
	public String getPOStatusString() throws MXException, RemoteException
	{
		return "(" + getTranslator().toExternalList("POSTATUS", "APPR,CLOSE", this) + ")";
	}
}
