package psdi.app.workorder;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Vector;

import psdi.app.labor.LaborCraftRateSetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXFormat;

/**
 * The assignment manager's list of assignments (WMASSIGNMENT). An action on the assignments
 * picked (STARTED, INTERRUPT or FINISH) is prepared by checkAssignSet and carried out on their
 * assignment set, by the dispatch dialog or by the caller. Labor picked from the labor list is
 * assigned to the assignments picked on the labor list's work date.
 */
public class WMAssignmentSet extends AssignmentSet implements WMAssignmentSetRemote
{
	private MboSetRemote assignSet = null;

	private String dispatchStr = null;

	private boolean showPage = false;

	private MboSetRemote assignLaborSet = null;

	public WMAssignmentSet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
	}

	/**
	 * Gathers the assignments picked (or the current one) into one assignment set for the action.
	 */
	public void checkAssignSet(String dispatch) throws MXException, RemoteException
	{
		assignSet = pickedAssignments();
		dispatchStr = dispatch;
	}

	// the assignments picked in the list (or the current one), read afresh
	private MboSetRemote pickedAssignments() throws MXException, RemoteException
	{
		// With nothing selected, the current row is acted on. With neither, the call is refused.
		Vector picked = getSelection();
		if (picked.isEmpty() && getMbo() != null)
			picked.addElement(getMbo());
		if (picked.isEmpty())
			throw new MXApplicationException("workorder", "NoAssignmentSelected");
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < picked.size(); i++)
			ids.append(i == 0 ? "" : ",").append(((MboRemote) picked.elementAt(i)).getLong("assignmentid"));
		MboSetRemote set = getMboServer().getMboSet("ASSIGNMENT", getUserInfo());
		// Read afresh from ASSIGNMENT by id, so the action sees the stored rows, not edits made in
		// this list. For picked ids 12 and 15: "assignmentid in (12,15)".
		set.setWhere("assignmentid in (" + ids + ")");
		set.reset();
		return set;
	}

	/**
	 * The dispatch dialog shows the work order and dates of one assignment, so it opens only when
	 * one assignment is acted on; several are acted on at once.
	 */
	public boolean getDisplayDialog() throws MXException, RemoteException
	{
		return assignSet != null && assignSet.count() == 1;
	}

	/**
	 * Assigns the labor picked (the one selected, or the current one) to the assignments picked,
	 * on the labor list's work date; the set is given back unsaved. The page is to be shown when
	 * the labor is already booked at that time on another assignment.
	 */
	public MboSetRemote assignLabor(LaborCraftRateSetRemote laborCraftRateSet, String day) throws MXException, RemoteException
	{
		// Only the first labor picked is assigned here. The others are used only by
		// assignLaborManyToMany.
		Vector labor = pickedLabor(laborCraftRateSet);
		MboSetRemote set = pickedAssignments();
		Date schedule = scheduleDate(laborCraftRateSet, day);
		// Reset on each call. Any one assignment whose labor is booked elsewhere makes it true.
		showPage = false;
		for (int i = 0; set.getMbo(i) != null; i++)
			showPage |= assign(set.getMbo(i), (MboRemote) labor.elementAt(0), schedule);
		return set;
	}

	/**
	 * Each labor picked takes each assignment picked: the first the assignment itself, the others
	 * copies of it on the same work order. The assignments are saved.
	 */
	public void assignLaborManyToMany(LaborCraftRateSetRemote laborCraftRateSet, String day) throws MXException, RemoteException
	{
		Vector labor = pickedLabor(laborCraftRateSet);
		MboSetRemote set = pickedAssignments();
		Date schedule = scheduleDate(laborCraftRateSet, day);
		// Counted before the copies are added at the end, so the loop covers only the assignments
		// picked.
		int picked = set.count();
		for (int i = 0; i < picked; i++)
		{
			MboRemote assignment = set.getMbo(i);
			// The copies are made before the original is assigned, so they take its craft and
			// skill level as planned, not as the first labor's rate sets them.
			for (int j = 1; j < labor.size(); j++)
			{
				MboRemote copy = set.addAtEnd();
				String[] copied = {"wonum", "siteid", "orgid", "taskid", "craft", "skilllevel", "laborhrs"};
				for (int k = 0; k < copied.length; k++)
					copy.setValue(copied[k], assignment.getString(copied[k]), 11L);
				assign(copy, (MboRemote) labor.elementAt(j), schedule);
			}
			assign(assignment, (MboRemote) labor.elementAt(0), schedule);
		}
		// Saved once at the end. A refusal for any assignment throws before anything is saved.
		set.save();
	}

	private Vector pickedLabor(LaborCraftRateSetRemote laborCraftRateSet) throws MXException, RemoteException
	{
		Vector labor = laborCraftRateSet.getSelection();
		if (labor.isEmpty() && laborCraftRateSet.getMbo() != null)
			labor.addElement(laborCraftRateSet.getMbo());
		if (labor.isEmpty())
			throw new MXApplicationException("workorder", "NoLaborSelected");
		return labor;
	}

	/**
	 * The day given, else the labor list's work date, else today: today's work starts now, another
	 * day's at its start.
	 */
	private Date scheduleDate(LaborCraftRateSetRemote laborCraftRateSet, String day) throws MXException, RemoteException
	{
		Date now = MXServer.getMXServer().getDate();
		Date workDate = day != null ? MXFormat.getDateOnly(MXFormat.stringToDate(day)) : laborCraftRateSet.getClientWorkDate();
		// Today's date gives the current time. Another day gives its start. For example, today at
		// 14:30 gives 14:30, and tomorrow gives tomorrow at 00:00.
		if (workDate == null || MXFormat.getDateOnly(workDate).equals(MXFormat.getDateOnly(now)))
			return now;
		return MXFormat.getDateOnly(workDate);
	}

	/**
	 * Gives the assignment to the labor of the craft rate; only an assignment waiting for labor of
	 * the rate's craft takes it. True when the labor is already booked then on another assignment.
	 */
	private boolean assign(MboRemote assignment, MboRemote rate, Date schedule) throws MXException, RemoteException
	{
		// Compared on the internal status, so any synonym of WAITASGN is accepted.
		if (!getTranslator().toInternalString("ASSTAT", assignment.getString("status"), assignment).equals("WAITASGN"))
			throw new MXApplicationException("workorder", "AssignmentNotWaiting", new String[] {assignment.getString("wonum")});
		// An assignment with no craft takes labor of any craft.
		if (!assignment.isNull("craft") && !assignment.getString("craft").equals(rate.getString("craft")))
			throw new MXApplicationException("workorder", "AssignCraftMismatch", new String[] {rate.getString("laborcode"), assignment.getString("craft")});
		assignment.setValue("laborcode", rate.getString("laborcode"), NOACCESSCHECK);
		assignment.setValue("craft", rate.getString("craft"), 11L);
		assignment.setValue("skilllevel", rate.getString("skilllevel"), 11L);
		assignment.setValue("scheduledate", schedule, 11L);
		assignment.setValue("workdate", MXFormat.getDateOnly(schedule), 11L);
		((Assignment) assignment).calcFinishDate();
		assignment.setValue("status", getTranslator().toExternalDefaultValue("ASSTAT", "ASSIGNED", assignment), 11L);
		// The overlap query reads the schedule date set above and the finish date calcFinishDate
		// has just worked out from it. Another assignment of the labor, ASSIGNED or STARTED under
		// any synonym, overlaps when it finishes after this one starts and starts before this one
		// finishes. Against 08:00 to 12:00, a booking of 11:00 to 13:00 overlaps, but one of 12:00
		// to 14:00 does not.
		SqlFormat sqf = new SqlFormat(getUserInfo(), "laborcode = :1 and orgid = :2 and assignmentid <> :3 and finishdate > :4 and scheduledate < :5"
				+ " and status in (select value from synonymdomain where domainid = 'ASSTAT' and maxvalue in ('ASSIGNED', 'STARTED'))");
		sqf.setObject(1, "ASSIGNMENT", "LABORCODE", rate.getString("laborcode"));
		sqf.setObject(2, "ASSIGNMENT", "ORGID", assignment.getString("orgid"));
		sqf.setObject(3, "ASSIGNMENT", "ASSIGNMENTID", assignment.getString("assignmentid"));
		sqf.setTimestamp(4, assignment.getDate("scheduledate"));
		sqf.setTimestamp(5, assignment.getDate("finishdate"));
		MboSetRemote booked = getMboServer().getMboSet("ASSIGNMENT", getUserInfo());
		booked.setWhere(sqf.format());
		// A booking elsewhere does not stop the assignment; it only makes the result true.
		return !booked.isEmpty();
	}

	public boolean isShowPage()
	{
		return showPage;
	}

	/**
	 * The assignments kept for the page that the assignment of labor shows.
	 */
	public void setAssignLaborSet(MboSetRemote assignLaborSet)
	{
		this.assignLaborSet = assignLaborSet;
	}

	public MboSetRemote getAssignSet()
	{
		return assignSet;
	}

	public String getDispatchStr()
	{
		return dispatchStr;
	}
}
