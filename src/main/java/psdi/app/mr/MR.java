package psdi.app.mr;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import psdi.app.common.purchasing.ecomm.ECommHelper;
import psdi.app.common.purchasing.ecomm.ECommHelperRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMbo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXFormat;

/**
 * A material request. Its status (synonym domain MRSTATUS) changes only through changeStatus,
 * and each change leaves an MRSTATUS history row; its type (MRTYPE) is standard, transfer or
 * recurring, and a recurring request is the pattern of the requests made from it.
 */
public class MR extends StatefulMbo implements MRRemote
{
	/**
	 * Storeroom given to copied lines that do not come from request lines; it is held only in
	 * memory, not saved with the request.
	 */
	private String defaultStoreLoc = null;

	private String defaultStoreLocSite = null;

	/**
	 * Created on first use by getECommHelperRemote and kept for the life of this object.
	 */
	private ECommHelperRemote eCommHelper = null;

	/**
	 * Item references keyed by a string; a second put under the same key replaces the first.
	 */
	private final Hashtable itemReferences = new Hashtable();

	public MR(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}

	public void init() throws MXException
	{
		super.init();
		// Read-only so that the status changes only through changeStatus, which writes the history
		// row.
		setFieldFlag("status", READONLY, true);
	}

	/**
	 * A new request is a standard one waiting for approval, dated now, at the user's insert
	 * site and requested by the user.
	 */
	public void add() throws MXException, RemoteException
	{
		super.add();
		Date now = MXServer.getMXServer().getDate();
		// Each default is set by its external value, so it appears as the site's synonym for the
		// internal one.
		setValue("status", getTranslator().toExternalDefaultValue("MRSTATUS", "WAPPR", this), 11L);
		setValue("statusdate", now, 11L);
		setValue("mrdate", now, 11L);
		setValue("type", getTranslator().toExternalDefaultValue("MRTYPE", "STANDARD", this), 11L);
		setValue("requestedby", getUserInfo().getPersonId(), 11L);
		setValue("historyflag", false, 11L);
		// The insert site is used only where the site was not already given.
		if (isNull("siteid"))
			setValue("siteid", getInsertSite(), 11L);
	}

	protected String getStatusListName()
	{
		return "MRSTATUS";
	}

	protected String getStatusHistoryName()
	{
		return "MRSTATUS";
	}

	/**
	 * Closed and cancelled requests keep their status; only a request with lines is approved,
	 * and only an approved one is closed.
	 */
	protected void canChangeStatus(String fromStatus, String toStatus, long accessModifier) throws MXException, RemoteException
	{
		// The inherited checks run first, then the request's own rules.
		super.canChangeStatus(fromStatus, toStatus, accessModifier);
		// A closed or cancelled request refuses every change of status.
		if (fromStatus.equals("CLOSE") || fromStatus.equals("CAN"))
			throw new MXApplicationException("mr", "MRClosedOrCancelled", new Object[] {getString("mrnum")});
		// Approval needs at least one line.
		if (toStatus.equals("APPR") && getMboSet("MRLINE").isEmpty())
			throw new MXApplicationException("mr", "noMRLines", new Object[] {getString("mrnum")});
		// Only an approved request may be closed.
		if (toStatus.equals("CLOSE") && !fromStatus.equals("APPR"))
			throw new MXApplicationException("mr", "cannotClose", new Object[] {getString("mrnum")});
	}

	protected void fillStatusHistory(MboRemote history) throws MXException, RemoteException
	{
		// The history row takes the request's site.
		history.setValue("siteid", getString("siteid"), 11L);
	}

	/**
	 * A closed or cancelled request goes to history.
	 */
	protected void statusChanged(String fromStatus, String toStatus, Date asOfDate, long accessModifier) throws MXException, RemoteException
	{
		// Set on every change: true only for CLOSE or CAN, false for any other status.
		setValue("historyflag", toStatus.equals("CLOSE") || toStatus.equals("CAN"), 11L);
	}

	private String getInternalType() throws MXException, RemoteException
	{
		return getTranslator().toInternalString("MRTYPE", getString("type"), this);
	}

	public boolean isTransfer() throws MXException, RemoteException
	{
		return getInternalType().equals("TRANSFER");
	}

	public boolean isStandard() throws MXException, RemoteException
	{
		return getInternalType().equals("STANDARD");
	}

	public boolean isRecurring() throws MXException, RemoteException
	{
		return getInternalType().equals("RECURRING");
	}

	public boolean isWAPPR() throws MXException, RemoteException
	{
		return getInternalStatus().equals("WAPPR");
	}

	public boolean isAPPR() throws MXException, RemoteException
	{
		return getInternalStatus().equals("APPR");
	}

	public boolean isDraft() throws MXException, RemoteException
	{
		return getInternalStatus().equals("DRAFT");
	}

	public boolean isClosed() throws MXException, RemoteException
	{
		return getInternalStatus().equals("CLOSE");
	}

	/**
	 * Marks the line of the line number complete.
	 */
	public void completeLine(String s) throws MXException, RemoteException
	{
		MboSetRemote lines = getMboSet("MRLINE");
		MboRemote line;
		for (int i = 0; (line = lines.getMbo(i)) != null; i++)
		{
			// Line numbers are compared as strings; the first match is marked, and no match
			// throws.
			if (line.getString("mrlinenum").equals(s))
			{
				line.setValue("complete", true, 11L);
				// Completing a line may close the whole request.
				lineCompleted();
				return;
			}
		}
		throw new MXApplicationException("mr", "noSuchLine", new Object[] {s});
	}

	/**
	 * Once every line of an approved request is complete, the request closes.
	 */
	public void lineCompleted() throws MXException, RemoteException
	{
		MboSetRemote lines = getMboSet("MRLINE");
		MboRemote line;
		for (int i = 0; (line = lines.getMbo(i)) != null; i++)
		{
			// Lines marked for deletion do not keep the request open. An approved request with no
			// lines left closes too.
			if (!line.toBeDeleted() && !line.getBoolean("complete"))
				return;
		}
		if (isAPPR())
			changeStatus(getTranslator().toExternalDefaultValue("MRSTATUS", "CLOSE", this), MXServer.getMXServer().getDate(), "", 2L);
	}

	/**
	 * Makes a waiting or draft request recurring; false where it is recurring already.
	 */
	public boolean makeRecurring() throws MXException, RemoteException
	{
		// A request that is already recurring gives false, not an error; otherwise only a waiting
		// or draft request may change.
		if (isRecurring())
			return false;
		if (!isWAPPR() && !isDraft())
			throw new MXApplicationException("mr", "cannotMakeRecurring", new Object[] {getString("mrnum")});
		setValue("type", getTranslator().toExternalDefaultValue("MRTYPE", "RECURRING", this), 11L);
		return true;
	}

	public void undoChangeToRecurring() throws MXException, RemoteException
	{
		// Sets the type to standard whatever it is now.
		setValue("type", getTranslator().toExternalDefaultValue("MRTYPE", "STANDARD", this), 11L);
	}

	/**
	 * A standard request in the set made from this one: its description is this one's, the
	 * separator and the date text; it takes the requester, site and lines.
	 */
	public MboRemote createNewRecurringMR(MRSetRemote mrset, String datetext, String colon) throws MXException, RemoteException
	{
		MR newMR = (MR) mrset.add();
		String description = getString("description") + colon + datetext;
		// The description is cut to 100 characters: a 90-character description, ": " and a
		// 12-character date give 104, cut to 100.
		newMR.setValue("description", description.length() > 100 ? description.substring(0, 100) : description, 11L);
		newMR.setValue("requestedby", getString("requestedby"), 11L);
		newMR.setValue("requestedfor", getString("requestedfor"), 11L);
		newMR.setValue("siteid", getString("siteid"), 11L);
		// Every line is copied, not only the picked ones, with quantity taken from qty.
		copyLines(getMboSet("MRLINE"), newMR, false, "qty");
		return newMR;
	}

	/**
	 * A new request made now from this recurring one, in this request's set.
	 */
	public MboRemote createRecurringReqs() throws MXException, RemoteException
	{
		if (!isRecurring())
			throw new MXApplicationException("mr", "notRecurring", new Object[] {getString("mrnum")});
		// The date text uses the user's locale and time zone.
		String now = MXFormat.dateToString(MXServer.getMXServer().getDate(), getUserInfo().getLocale(), getUserInfo().getTimeZone());
		// The new request goes into this request's own set.
		return createNewRecurringMR((MRSetRemote) getThisMboSet(), now, ": ");
	}

	/**
	 * Takes the description, the requested-for person and the lines of the template request.
	 */
	public void copyMRfromTemplate(MboRemote mrtemplate) throws MXException, RemoteException
	{
		setValue("description", mrtemplate.getString("description"), 11L);
		setValue("requestedfor", mrtemplate.getString("requestedfor"), 11L);
		// The template's lines are added after any lines already here; none are removed.
		copyLines(mrtemplate.getMboSet("MRLINE"), this, false, "qty");
	}

	/**
	 * Adds a line for each line picked from other requests.
	 */
	public void addMRLinesFromExistingRequisitions(MboSetRemote mr, MboSetRemote materials) throws MXException, RemoteException
	{
		copyLines(materials, this, true, "qty");
	}

	/**
	 * Adds a line for each material picked (ITEMNUM, DESCRIPTION and ITEMQTY).
	 */
	public void addMRLinesFromMaterials(MboSetRemote mr, MboSetRemote materials) throws MXException, RemoteException
	{
		copyLines(materials, this, true, "itemqty");
	}

	/**
	 * Adds a line for each spare part picked (ITEMNUM, DESCRIPTION and QUANTITY).
	 */
	public void copySpareParts(MboSetRemote mrLines) throws MXException, RemoteException
	{
		copyLines(mrLines, this, true, "quantity");
	}

	/**
	 * Adds to the request a line for each record of the source (each picked one only where
	 * selectedOnly): its item, description and the quantity in qtyName; lines of a request
	 * take their costs, line type and storeroom too.
	 */
	private void copyLines(MboSetRemote source, MR target, boolean selectedOnly, String qtyName) throws MXException, RemoteException
	{
		Vector records = new Vector();
		if (selectedOnly)
			records = source.getSelection();
		else
		{
			// Reads records until getMbo returns null past the last one.
			for (int i = 0; source.getMbo(i) != null; i++)
				records.addElement(source.getMbo(i));
		}
		MboSetRemote lines = target.getMboSet("MRLINE");
		for (int i = 0; i < records.size(); i++)
		{
			MboRemote from = (MboRemote) records.elementAt(i);
			// Records marked for deletion give no line.
			if (from.toBeDeleted())
				continue;
			MboRemote line = lines.addAtEnd();
			line.setValue("itemnum", from.getString("itemnum"), 11L);
			line.setValue("description", from.getString("description"), 11L);
			// The quantity is read from qtyName but always written to the line's qty.
			line.setValue("qty", from.getDouble(qtyName), 11L);
			// Only a request line carries line type, costs and storeroom; other sources take the
			// default storeroom, where one is set.
			if (from.isBasedOn("MRLINE"))
			{
				line.setValue("linetype", from.getString("linetype"), 11L);
				line.setValue("unitcost", from.getDouble("unitcost"), 11L);
				line.setValue("linecost", from.getDouble("linecost"), 11L);
				line.setValue("storeloc", from.getString("storeloc"), 11L);
			}
			else if (target.defaultStoreLoc != null)
				line.setValue("storeloc", target.defaultStoreLoc, 11L);
		}
		// The total is summed over all of the target's lines, including those there before the
		// copy.
		target.setValue("totalcost", lines.sum("linecost"), 11L);
	}

	public void cancelMR() throws MXException, RemoteException
	{
		changeStatus(getTranslator().toExternalDefaultValue("MRSTATUS", "CAN", this), MXServer.getMXServer().getDate(), "");
	}

	public void approveMR() throws MXException, RemoteException
	{
		changeStatus(getTranslator().toExternalDefaultValue("MRSTATUS", "APPR", this), MXServer.getMXServer().getDate(), "");
	}

	public void unApproveMR() throws MXException, RemoteException
	{
		// Only an approved request goes back to waiting.
		if (!isAPPR())
			throw new MXApplicationException("mr", "notApproved", new Object[] {getString("mrnum")});
		changeStatus(getTranslator().toExternalDefaultValue("MRSTATUS", "WAPPR", this), MXServer.getMXServer().getDate(), "");
	}

	public void setDefaultStoreLoc(String newdefaultStoreLoc)
	{
		defaultStoreLoc = newdefaultStoreLoc;
	}

	public void setDefaultStoreLocSite(String newdefaultStoreLocSite)
	{
		defaultStoreLocSite = newdefaultStoreLocSite;
	}

	public String getDefaultStoreLoc()
	{
		return defaultStoreLoc;
	}

	public String getDefaultStoreLocSite()
	{
		return defaultStoreLocSite;
	}

	/**
	 * The request is dated now.
	 */
	public void modifyCreationDate() throws MXException, RemoteException
	{
		setValue("mrdate", MXServer.getMXServer().getDate(), 11L);
	}

	/**
	 * Copies the lines of the line numbers given to new lines at the site given.
	 */
	public void copyMRLines(String tositeid, int keys[]) throws MXException, RemoteException
	{
		MboSetRemote lines = getMboSet("MRLINE");
		// The count is taken before any line is added, so copies put at the end are not visited
		// and copied again.
		int count = lines.count();
		for (int i = 0; i < count; i++)
		{
			MboRemote from = lines.getMbo(i);
			// A key given twice copies the line twice; a line with no number never matches.
			for (int key : keys)
			{
				if (!from.isNull("mrlinenum") && from.getInt("mrlinenum") == key)
				{
					MboRemote line = lines.addAtEnd();
					line.setValue("itemnum", from.getString("itemnum"), 11L);
					line.setValue("description", from.getString("description"), 11L);
					line.setValue("linetype", from.getString("linetype"), 11L);
					line.setValue("qty", from.getDouble("qty"), 11L);
					line.setValue("unitcost", from.getDouble("unitcost"), 11L);
					line.setValue("linecost", from.getDouble("linecost"), 11L);
					// Copies take the given site but not the storeroom of the line copied.
					line.setValue("siteid", tositeid, 11L);
				}
			}
		}
	}

	/**
	 * The status history of the request, one record of MRStatus.getMRStatusRecord per row.
	 */
	public Vector getAllHistoricalTransactions() throws MXException, RemoteException
	{
		Vector all = new Vector();
		MboSetRemote history = getMboSet("MRSTATUS");
		for (int i = 0; history.getMbo(i) != null; i++)
			all.addElement(((MRStatusRemote) history.getMbo(i)).getMRStatusRecord());
		return all;
	}

	/**
	 * The currency of the total cost: the base currency of the organization (MAXVARS
	 * BASECURRENCY1).
	 */
	public String getTotalCostCurrencyCode() throws MXException, RemoteException
	{
		// BASECURRENCY1 is read for the request's site.
		return getMboServer().getMaxVar().getString("BASECURRENCY1", getString("siteid"));
	}

	public ECommHelperRemote getECommHelperRemote()
	{
		// Built once per request object and reused after that.
		if (eCommHelper == null)
			eCommHelper = new ECommHelper(this);
		return eCommHelper;
	}

	public Hashtable getItemReferenceHashtable()
	{
		return itemReferences;
	}

	public void setItemReferenceHashtable(String s, MboRemote mboremote)
	{
		itemReferences.put(s, mboremote);
	}
}
