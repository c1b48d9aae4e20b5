/*
 * A collection of MR records with ready-made queries. Each finder builds a where clause, binding
 * values through SqlFormat and turning internal type or status values into external lists through
 * the translator. Most then order by mrdate descending, and every finder calls reset to run the
 * query. checkWFEnabled caches whether any active, auto-initiating workflow process exists for MR,
 * and reset clears that cache. The person-based finders share getRequestedByFor. deleteInvReserves
 * removes the inventory reservations tied to the owner's work order.
 */
package psdi.app.mr;

import java.rmi.RemoteException;
import java.util.StringTokenizer;

import psdi.app.inventory.InvReserveSetRemote;
import psdi.app.person.PersonRemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

public class MRSet extends MboSet
		implements MRSetRemote
{
	public MRSet(MboServerInterface ms)
			throws MXException, RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms)
			throws MXException, RemoteException
	{
		return new MR(ms);
	}

	/**
	 * Cache flags for checkWFEnabled; they stay valid until the next reset.
	 */
	private boolean isChecked = false;

	private boolean isEnabled = false;

	/**
	 * Only the first call after a reset queries WFPROCESS through the current record's
	 * relationship; later calls return the cached result.
	 */
	public boolean checkWFEnabled()
			throws RemoteException, MXException
	{
		if (!isChecked)
		{
			isChecked = true;
			String where = "objectname = 'MR' and active = 1 and AUTOINITIATE = 1";
			MboSetRemote wfSet = getMbo().getMboSet("$mr_wf", "WFPROCESS", where);
			if(wfSet.isEmpty())
			{
				isEnabled = false;	
			}
			else
			{
				isEnabled = true;	
			}
		}
		return isEnabled;
	}

	public void reset()
			throws MXException, RemoteException
	{
		super.reset();
		// Because every finder ends in reset, the workflow check runs again after each new query.
		isChecked = false;
		isEnabled = false;
	}

	public void findMR(String mrnum)
			throws MXException, RemoteException
	{
		SqlFormat sqf = new SqlFormat(getUserInfo(), "mrnum = :1");
		sqf.setObject(1, "MR", "MRNUM", mrnum);
		setWhere(sqf.format());
		reset();
	}

	public void findAllRecurringMRs()
			throws MXException, RemoteException
	{
		String[] type = new String[1];
		type[0] = "RECURRING";
		// The translator expands the internal RECURRING value into its external MRTYPE values for
		// the IN list.
		setWhere("type in (" + getTranslator().toExternalList("MRTYPE", type) + ")");
		setOrderBy("mrdate desc");
		reset();
	}

	public void findAllOpenMRsForCurrentUser()
			throws MXException, RemoteException
	{
		findAllOpenMRsForPersonCode(getUserInfo().getPersonId());
	}

	public void findAllMRsForCurrentUser()
			throws MXException, RemoteException
	{
		findAllMRsForPersonCode(getUserInfo().getPersonId());
	}

	public void findAllOpenMRs()
			throws MXException, RemoteException
	{
		String status[] = new String[2];
		status[0] = "WAPPR";
		status[1] = "DRAFT";
		// Leaves out history records and MRs in WAPPR or DRAFT status, and the next clause also
		// leaves out recurring MRs.
		SqlFormat sqf = new SqlFormat(getUserInfo(), "((historyflag = :NO and status not in (" + getTranslator().toExternalList("MRSTATUS", status) + ")))");
		String type[] = new String[1];
		type[0] = "RECURRING";
		String where = "type not in (" + getTranslator().toExternalList("MRTYPE", type) + ") and " + sqf.format();
		setWhere(where);
		setOrderBy("mrdate desc");
		reset();
	}

	public void findAllReceivingMRsForCurrentUser()
			throws MXException, RemoteException
	{
		// Clears query-by-example filters so that only the receiving clause applies.
		resetQbe();
		// Matches MRs that have at least one PO line whose receipts are not complete.
		SqlFormat where = new SqlFormat(getUserInfo(), " requestedby=:1 and mrnum in (select mrnum from poline where mrnum is not null and receiptscomplete = :no)");
		where.setObject(1, "MR", "REQUESTEDBY", getUserInfo().getPersonId());
		setWhere(where.format());
		setOrderBy("mrdate desc");
		reset();
	}

	public void findAllReceivingMRs()
			throws MXException, RemoteException
	{
		resetQbe();
		setWhere("mrnum in (select mrnum from poline where mrnum is not null and receiptscomplete = :no)");
		setOrderBy("mrdate desc");
		reset();
	}

		// Builds a where clause matching MRs requested by or for the person or one of
		// their supervisees, or assigned to the person in an active workflow
		private String getRequestedByFor(String personCode)
				throws RemoteException, MXException
		{
			String whereByFor = "";
			getUserInfo().getPersonId();
			// Binding numbers: :1 and :2 are the person, and each supervisee takes the next pair.
			// For supervisees "A,B", A gets :3 and :4 and B gets :5 and :6, giving six OR terms.
			int reqBy = 3;
			int reqFor = 4;
			SqlFormat sqf0 = new SqlFormat(getUserInfo(), "personid = :1");
			sqf0.setObject(1, "PERSON", "PERSONID", personCode);
			PersonRemote personRemote = (PersonRemote) getMboInstance(this).getMboSet("$person", "PERSON", sqf0.format())
					.getMbo(0);

			// The supervisee ids come back as one comma-separated string, which is split into the
			// array.
			String personIdList = personRemote.getSupervisees();
			StringTokenizer tok = new StringTokenizer(personIdList, ",");
			String personId = "";
			int tokenCount = tok.countTokens();
			String personIdArray[] = new String[tokenCount];
			int i = 0;
			String reqByFor = "requestedby = :1 or requestedfor = :2";
			while (tok.hasMoreTokens())
			{
				personId = tok.nextToken();
				personIdArray[i] = personId;
				reqByFor = reqByFor + " or requestedby = :" + (reqBy) + " or requestedfor = :" + (reqFor);
				reqBy = reqFor + 1;
				reqFor = reqBy + 1;
				i++;
			}

			SqlFormat sqf1 = new SqlFormat(getUserInfo(), reqByFor);
			// set values for isRequestedBy check
			int j = 3;
			for (int k = 0; k < i; k++)
			{
				sqf1.setObject(j, "MR", "REQUESTEDBY", personIdArray[k]);
				sqf1.setObject(j + 1, "MR", "REQUESTEDFOR", personIdArray[k]);
				j = j + 2;
			}
			sqf1.setObject(1, "MR", "REQUESTEDBY", personCode);
			sqf1.setObject(2, "MR", "REQUESTEDFOR", personCode);

			whereByFor = sqf1.format();
			// MRs with an active workflow assignment to the person
			String activeStatuses = getTranslator().toExternalList("WFASGNSTATUS", "ACTIVE");
			SqlFormat sqf2 = new SqlFormat(getUserInfo(),
					"assigncode = :1 and assignstatus in (" + activeStatuses + ") and ownertable='MR' ");
			sqf2.setObject(1, "WFASSIGNMENT", "ASSIGNCODE", personCode);
			MboSetRemote wfAssignmentSet = getMboInstance(this).getMboSet("$wfa", "WFASSIGNMENT", sqf2.format());
			i = 0;
			if (!wfAssignmentSet.isEmpty())
			{
				MboRemote wfAssignment;
	
				// Walks the assignments until getMbo returns null; each one adds its owner id as a
				// literal mrid term.
				while ((wfAssignment = wfAssignmentSet.getMbo(i)) != null)
				{
					whereByFor = whereByFor + " or mrid = " + wfAssignment.getInt("ownerid");
					i++;
				}
			}

			// Wrapped in parentheses so the OR terms stay grouped when callers AND this clause
			// with other conditions.
			whereByFor = "(" + whereByFor + ")";

			return whereByFor;
		}
	
   

	public void findAllOpenMRsForPersonCode(String personCode)
			throws MXException, RemoteException
	{
		String status[] = new String[1];
		status[0] = "DRAFT";
		String type[] = new String[1];
		type[0] = "RECURRING";
		// Unlike findAllOpenMRs, only DRAFT is excluded here, so WAPPR MRs are included.
		String where = "type not in (" + getTranslator().toExternalList("MRTYPE", type) + ") and " + getRequestedByFor(personCode) + " and ((historyflag = :NO and status not in (" + getTranslator().toExternalList("MRSTATUS", status) + ")))";
		setWhere(where);
		setOrderBy("mrdate desc");
		reset();
	}

	public void findAllMRsForPersonCode(String personCode)
			throws MXException, RemoteException
	{
		String where = getRequestedByFor(personCode);
		setWhere(where);
		setOrderBy("mrdate desc");
		reset();
	}

	public void findAllDraftMRsForCurrentUser()
			throws MXException, RemoteException
	{
		findAllDraftMRsForPersonCode(getUserInfo().getPersonId());
	}

	public void findAllDraftMRsForPersonCode(String personCode)
			throws MXException, RemoteException
	{
		String type[] = new String[1];
		type[0] = "RECURRING";
		// Matches only MRs requested by the person, not those requested for them or their
		// supervisees.
		SqlFormat sqf = new SqlFormat(getUserInfo(), " requestedby = :1");
		sqf.setObject(1, "MR", "REQUESTEDBY", personCode);
		String where = new String();
		String status[] = new String[1];
		status[0] = "DRAFT";
		where = "type not in (" + getTranslator().toExternalList("MRTYPE", type) + ") and " + sqf.format() + " and status in (" + getTranslator().toExternalList("MRSTATUS", status) + ")";
		setWhere(where);
		setOrderBy("mrdate desc");
		reset();
	}

	public void findAllRecurringMRsForCurrentUser()
			throws MXException, RemoteException
	{
		findAllRecurringMRsForPersonCode(getUserInfo().getPersonId());
	}

	public void findAllRecurringMRsForPersonCode(String personId)
			throws MXException, RemoteException
	{
		String type[] = new String[1];
		type[0] = "RECURRING";
		SqlFormat sqf = new SqlFormat(getUserInfo(), " requestedby = :1");
		sqf.setObject(1, "MR", "REQUESTEDBY", personId);
		String where = "type in (" + getTranslator().toExternalList("MRTYPE", type) + ") and " + sqf.format();
		setWhere(where);
		setOrderBy("mrdate desc");
		reset();
	}

	public void deleteInvReserves() throws MXException, RemoteException
	{
		// Uses the owning record's wonum and siteid. The relationship name includes the wonum, so
		// each work order gets its own set, and reservations are deleted only when some exist.
		SqlFormat sqf = new SqlFormat(getUserInfo(), " wonum = :1 and siteid =:2");
		sqf.setObject(1, "INVRESERVE", "wonum", getOwner().getString("wonum"));
		sqf.setObject(2, "INVRESERVE", "siteid", getOwner().getString("siteid"));
		InvReserveSetRemote invReserveSet = (InvReserveSetRemote)getOwner().getMboSet("$InvReserveSet"+getOwner().getString("wonum"), "INVRESERVE", sqf.format());
		if (!invReserveSet.isEmpty()) {
			invReserveSet.deleteAllMRReservations();
		}
	}
}
