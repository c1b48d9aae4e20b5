package psdi.app.po;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A purchase order number: the PO must stand at the record's site and, where the field is
 * made with a status check such as APPRORINPRG, be in one of the statuses it names (APPR or
 * INPRG, domain POSTATUS).
 */
public class FldPONum extends MAXTableDomain
{
	private final String[] statuses;

	public FldPONum(MboValue mbv) throws MXException, RemoteException
	{
		this(mbv, null);
	}

	public FldPONum(MboValue mbv, String statusCheck) throws MXException, RemoteException
	{
		super(mbv);
		setRelationship("PO", "ponum = :ponum and siteid = :siteid");
		setErrorMessage("po", "invalidpo");
		// APPRORINPRG splits on OR into APPR and INPRG; without a status check the list is empty
		// and only the PO's existence is tested.
		statuses = statusCheck == null ? new String[0] : statusCheck.toUpperCase().split("OR");
	}

	/**
	 * The PO must exist; a PO in none of the checked statuses gives po/Not...Or... (for
	 * APPRORINPRG: po/NotAPPROrINPRG).
	 */
	public void validate() throws MXException, RemoteException
	{
		super.validate();
		// An empty value stops here, after super.validate has checked the lookup.
		if (getMboValue().isNull() || statuses.length == 0)
			return;
		MboSetRemote poSet = getMboSet();
		try
		{
			MboRemote po = poSet.getMbo(0);
			// Translated first, so a synonym of a checked status passes as well.
			String status = getTranslator().toInternalStringNoException("POSTATUS", po.getString("status"), po);
			for (String allowed : statuses)
			{
				if (allowed.equals(status))
					return;
			}
			throw new MXApplicationException("po", "Not" + String.join("Or", statuses),
				new Object[] {getMboValue().getString()});
		}
		finally
		{
			// The set is closed on every path, the thrown error included.
			poSet.close();
		}
	}
}
