package psdi.app.workorder;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import psdi.app.workorder.virtual.CalendarViewSetRemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.MXException;
import psdi.util.MXFormat;

/**
 * Set of assignments of labor to work orders. The assignment manager's actions (start,
 * interrupt, finish) run on every assignment of the set, and the work orders they touch are
 * saved with the set.
 */
public class AssignmentSet extends MboSet implements AssignmentSetRemote
{
	/** An assignment of the set was started. */
	boolean isStart = false;

	/** Labor of the set was freed and is to be dispatched again. */
	boolean isDispatch = false;

	/** An assignment of the set was finished. */
	boolean isFinish = false;

	/** The work orders touched by the actions, saved with the set. */
	Vector woVector = new Vector();

	/** The labor codes freed by the actions. */
	Vector labVector = new Vector();

	private Date finishDate = null;

	/**
	 * Keyed by the upper-cased object name, so "workorder" and "WORKORDER" share one set.
	 */
	private final Map<String, MboSetRemote> sharedSets = new HashMap<String, MboSetRemote>();

	public AssignmentSet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new Assignment(ms);
	}

	/**
	 * One set of the object for all records of this set, kept under the object's name and read
	 * again with the where clause given.
	 */
	public MboSetRemote getSharedMboSet(String objectName, String where) throws MXException, RemoteException
	{
		MboSetRemote set = sharedSets.get(objectName.toUpperCase());
		if (set == null)
		{
			set = getMboServer().getMboSet(objectName, getUserInfo());
			sharedSets.put(objectName.toUpperCase(), set);
		}
		// A set with pending changes keeps its old where clause, so a reset does not drop those
		// changes. The caller may then get rows of the earlier clause.
		if (!where.equals(set.getWhere()) && !set.toBeSaved())
		{
			set.setWhere(where);
			set.reset();
		}
		return set;
	}

	public void assignmentsForLaborCode(String laborcode) throws MXException, RemoteException
	{
		SqlFormat sqf = new SqlFormat(getUserInfo(), "laborcode = :1");
		sqf.setObject(1, "ASSIGNMENT", "LABORCODE", laborcode);
		setWhere(sqf.format());
		reset();
	}

	/**
	 * Fills the calendar view set with seven days from the current assignment's schedule date,
	 * or from today.
	 */
	public void getSevenDayWindow(CalendarViewSetRemote calendarViewSet) throws MXException, RemoteException
	{
		MboRemote current = getMbo();
		// With no current row, or no schedule date, the window starts today.
		Date start = current != null && !current.isNull("scheduledate") ? current.getDate("scheduledate") : MXServer.getMXServer().getDate();
		GregorianCalendar cal = new GregorianCalendar();
		// Cut to the date only, so the seven rows fall on the days D to D+6 at midnight, whatever
		// the time on day D.
		cal.setTime(MXFormat.getDateOnly(start));
		// Existing rows are removed first, so repeated calls never build up more than seven.
		calendarViewSet.deleteAndRemoveAll();
		for (int i = 0; i < 7; i++)
		{
			calendarViewSet.addAtEnd().setValue("calendardate", cal.getTime(), 11L);
			cal.add(Calendar.DATE, 1);
		}
	}

	/**
	 * Marks the assignment as started (STARTED) and puts its work order in progress.
	 */
	public MboSetRemote startAssignment() throws MXException, RemoteException
	{
		// All assignments of one call share this single timestamp, which getFinishDate later
		// returns.
		finishDate = MXServer.getMXServer().getDate();
		for (int i = 0; getMbo(i) != null; i++)
		{
			Assignment assign = (Assignment) getMbo(i);
			if (assign.toBeDeleted())
				continue;
			assign.startAssignment(finishDate);
			assign.setValue("status", getTranslator().toExternalDefaultValue("ASSTAT", "STARTED", assign), 11L);
		}
		// woVector is read as it stands after the loop above. Only WAPPR and APPR work orders move
		// to INPRG; other statuses are left alone.
		for (int i = 0; i < woVector.size(); i++)
		{
			WO wo = (WO) woVector.elementAt(i);
			String status = wo.getInternalStatus();
			if (status.equals("WAPPR") || status.equals("APPR"))
				wo.changeStatus(getTranslator().toExternalDefaultValue("WOSTATUS", "INPRG", wo), finishDate, "", 2L);
		}
		// Returns the set of the first work order touched, or null where none was touched.
		return woVector.isEmpty() ? null : ((WO) woVector.elementAt(0)).getThisMboSet();
	}

	/**
	 * Interrupts the assignments: they end now, give up their labor and wait for labor again.
	 */
	public MboSetRemote interruptAssignment() throws MXException, RemoteException
	{
		finishDate = MXServer.getMXServer().getDate();
		for (int i = 0; getMbo(i) != null; i++)
		{
			Assignment assign = (Assignment) getMbo(i);
			if (assign.toBeDeleted())
				continue;
			assign.interruptAssignment(finishDate);
			assign.setValue("status", getTranslator().toExternalDefaultValue("ASSTAT", "INTERRUPT", assign), 11L);
		}
		// Unlike start and finish, this returns the assignment set itself.
		return this;
	}

	/**
	 * Finishes the assignments (COMPLETE) and completes their work orders once all of their
	 * assignments are complete.
	 */
	public MboSetRemote finishAssignment() throws MXException, RemoteException
	{
		finishDate = MXServer.getMXServer().getDate();
		Assignment last = null;
		for (int i = 0; getMbo(i) != null; i++)
		{
			Assignment assign = (Assignment) getMbo(i);
			if (assign.toBeDeleted())
				continue;
			assign.finishAssignment(finishDate);
			assign.setValue("status", getTranslator().toExternalDefaultValue("ASSTAT", "COMPLETE", assign), 11L);
			last = assign;
		}
		// If every row is marked for deletion, no work order is completed.
		if (last != null)
		{
			for (int i = 0; i < woVector.size(); i++)
			{
				WO wo = (WO) woVector.elementAt(i);
				// A work order listed more than once is completed only once, at its first place in
				// the list.
				if (!woVector.subList(0, i).contains(wo))
					last.completeTheWO(wo);
			}
		}
		// Returns the set of the first work order touched, or null where none was touched.
		return woVector.isEmpty() ? null : ((WO) woVector.elementAt(0)).getThisMboSet();
	}

	/**
	 * The date of the last start, interrupt or finish.
	 */
	public Date getFinishDate()
	{
		return finishDate;
	}

	/**
	 * Saves the work orders touched by the actions in the same transaction as the assignments.
	 */
	public void saveTransaction(MXTransaction txn) throws MXException, RemoteException
	{
		// The assignments are saved first, then the work orders in the same transaction.
		super.saveTransaction(txn);
		for (int i = 0; i < woVector.size(); i++)
		{
			MboSetRemote woSet = ((WO) woVector.elementAt(i)).getThisMboSet();
			// A work order set related to an assignment was saved with it already.
			boolean saved = false;
			// The comparison is by reference, so only the very set an assignment holds under
			// WORKORDER counts as saved.
			for (int j = 0; getMbo(j) != null; j++)
				saved |= getMbo(j).getMboSet(WORKORDER) == woSet;
			if (!saved)
				((MboSet) woSet).saveTransaction(txn);
		}
	}

	public void fireEventsAfterDB(MXTransaction managerCall) throws MXException, RemoteException
	{
		managerCall.fireEventsAfterDBCommit();
	}

	public void reset() throws MXException, RemoteException
	{
		// Clears the action state so that work orders and labor from an earlier query are not
		// saved with the new rows. sharedSets and finishDate are kept.
		super.reset();
		woVector.clear();
		labVector.clear();
		isStart = false;
		isDispatch = false;
		isFinish = false;
	}
}
