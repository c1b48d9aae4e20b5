package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Field class of a work order number on a transaction: the work order must exist at the record's
 * site, and with NOTCANCELLED it may not be cancelled.
 */
public class FldInterfaceWonum extends MAXTableDomain
{
	private final String statusCheck;

	/**
	 * @param taskAttribute the record's task attribute
	 * @param refWoAttribute the record's reference work order attribute
	 * @param statusCheck NOTCANCELLED refuses a cancelled work order
	 */
	public FldInterfaceWonum(MboValue mbv, String taskAttribute, String refWoAttribute, String statusCheck) throws MXException
	{
		super(mbv);
		this.statusCheck = statusCheck;
		// The relationship binds to this attribute's own name, lowercased, so one class serves any
		// work order number field: on attribute REFWO it reads "wonum = :refwo and siteid =
		// :siteid".
		setRelationship("WORKORDER", "wonum = :" + mbv.getName().toLowerCase() + " and siteid = :siteid");
		setErrorMessage("workorder", "invalidWO");
	}

	public void validate() throws MXException, RemoteException
	{
		super.validate();
		// super.validate has already refused a number with no work order at the site. The cancel
		// check runs only for a value and for NOTCANCELLED, in any letter case.
		if (getMboValue().isNull() || !"NOTCANCELLED".equalsIgnoreCase(statusCheck))
			return;
		MboSetRemote wos = getMboSet();
		MboRemote wo = wos.getMbo(0);
		// Compared on the internal status, so any synonym of CAN is refused too.
		if (wo != null && ((WORemote) wo).getInternalStatus().equals("CAN"))
			throw new MXApplicationException("workorder", "WOCancelled", new Object[] {getMboValue().getString()});
	}
}
