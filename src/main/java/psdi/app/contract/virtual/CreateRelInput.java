package psdi.app.contract.virtual;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * The numbers (PONUM, RFQNUM) that a release purchase order or a request for quotation made from
 * a contract's lines takes; in memory only.
 */
public class CreateRelInput extends Mbo implements CreateRelInputRemote
{
	public CreateRelInput(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * The next purchase order number: one more than the greatest numeric one.
	 */
	public void setPOAutoKey() throws MXException, RemoteException
	{
		// Set without access check, so the number is filled in even where the user may not edit
		// PONUM.
		setValue("ponum", nextNumber("PO", "ponum"), NOACCESSCHECK);
	}

	/**
	 * The next request for quotation number: one more than the greatest numeric one.
	 */
	public void setRFQAutoKey() throws MXException, RemoteException
	{
		setValue("rfqnum", nextNumber("RFQ", "rfqnum"), NOACCESSCHECK);
	}

	private String nextNumber(String objectName, String attribute) throws MXException, RemoteException
	{
		MboSetRemote set = MXServer.getMXServer().getMboSet(objectName, getUserInfo());
		// The floor of 1000 makes the first number 1001 when no numeric number exists; a greatest
		// of 1500 gives 1501.
		long max = 1000;
		MboRemote mbo;
		for (int i = 0; (mbo = set.getMbo(i)) != null; i++)
		{
			String value = mbo.getString(attribute);
			// Numbers that are not all digits are skipped. Up to 18 digits always fits a long, so
			// parseLong and the later +1 cannot overflow.
			if (value.matches("\\d{1,18}"))
				max = Math.max(max, Long.parseLong(value));
		}
		return Long.toString(max + 1);
	}
}
