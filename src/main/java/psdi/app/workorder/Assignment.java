package psdi.app.workorder;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import psdi.app.common.AvailCalc;
import psdi.app.labor.LabTransRemote;
import psdi.app.labor.LabTransSetRemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Holds instances of the Bean class of Assignment objects.
 */

public class Assignment extends Mbo implements AssignmentRemote
{

	/**
	 * Constructor
	 * 
	 * @param ms
	 *            the MboSet that creates this Mbo.
	 * @exception java.rmi.RemoteException
	 *                A wrapper exception for communications failure.
	 * @exception psdi.util.MXException
	 *                Business rule messages.
	 */
	public Assignment(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}

	/**
	 * Initialize the Mbo's field flags: status is always read-only; the
	 * schedule date is read-only while no labor code is set, and craft,
	 * skill level, vendor and contract are read-only once a labor code is
	 * set.
	 * 
	 * @exception psdi.util.MXException
	 *                Business rule messages.
	 */
	public void init() throws MXException
	{
		super.init();
		// Status is locked for the life of the object; it only changes through the assignment
		// actions below, which write it with flags that bypass this lock.
		setFieldFlag("status", READONLY, true);

		try
		{
			// A labor code fixes who does the work, so craft, skill level, vendor and contract
			// must then come from it and not be edited; without one, no schedule date may be
			// entered.
			if (isNull("laborcode") == true)
			{
				setFieldFlag("scheduledate", READONLY,
						true);
				setFieldFlag("craft", READONLY, false);
				setFieldFlag("skilllevel", READONLY,
						false);
                setFieldFlag("vendor", READONLY, false);
                setFieldFlag("contractnum", READONLY, false);				
			}
			else
			{
				setFieldFlag("craft", READONLY, true);
				setFieldFlag("skilllevel", READONLY, true);
                setFieldFlag("vendor", READONLY, true);
				setFieldFlag("contractnum", READONLY, true);				
			}

		}
		catch (RemoteException re)
		{
			// The remote failure is rethrown as a generic business error, so callers only ever see
			// MXException from init.
			throw new MXApplicationException("system", "unknownerror");
		}

	}

	/**
	 * Standard Mbo method. Initialize a newly-added Assignment Mbo to default
	 * values.
	 * 
	 * <p>
	 * The following fields are preset:
	 * <ul>
	 * <li>wonum - from the owning WORKORDER, if any
	 * <li>WpLaborId - 0
	 * <li>status - WAITASGN - Waiting Assignment
	 * <li>laborhrs - 1
	 * </ul>
	 */
	public void add() throws MXException, RemoteException
	{
		// Get the parent Mbo, which should be a WORKORDER Mbo.
		// Set WONUM, STATUS, and LABORHRS.
		String status = "";
		MboRemote owner = getOwner();
		// Assignment Manager objects keep the status in "assignstatus" rather than "status", so
		// the default has to be written to whichever field applies.
		if (isBasedOn("WMASSIGNMENT"))
		{
			status = "assignstatus";
		}
		else
		{
			status = "status";
		}

		if ((owner != null) && owner.isBasedOn("WORKORDER"))
		{
			// The work order number is copied from the owner and then locked, so an assignment
			// added under a work order can never point at a different one.
			setValue("wonum", owner.getString("wonum"), 11L);
			setFieldFlag("wonum", READONLY, true);
		}
		// set WpLaborId to 0
		setValue("WpLaborId", "0", NOACCESSCHECK);
		setFieldFlag("WpLaborId", READONLY, true);
		// The internal value WAITASGN is turned into this site's external synonym; storing the
		// internal code directly would fail synonym validation.
		setValue(status, getTranslator().toExternalDefaultValue("ASSTAT",
				"WAITASGN", this), 11L);
		setValue("laborhrs", 1, 11L);
	}

	/**
	 * Return TRUE (boolean) if the topmost owner of this Assignment is based
	 * on the Assignment Manager object "WMASSIGNMENT" or on the Labor Craft
	 * Rate object "LABORCRAFTRATE".
	 */
	public boolean calledFromAssignmentManager() throws MXException,
			RemoteException
	{
		boolean retval = false;
		MboRemote toplevelOwner = null;
		// walk up to the topmost owner
		for (MboRemote owner = getOwner(); owner != null; owner = owner
				.getOwner())
		{
			toplevelOwner = owner;
		}

		if ((toplevelOwner != null)
				&& (toplevelOwner.isBasedOn("WMASSIGNMENT") || toplevelOwner
						.isBasedOn("LABORCRAFTRATE")))
		{
			retval = true;
		}
		return retval;
	}

	/**
	 * Sets the status of this assignment.
	 * 
	 * @param status
	 *            The status of the Assignment.
	 * @param changeDate
	 *            The status change date.
	 * @exception java.rmi.RemoteException
	 *                A wrapper exception for communications failure.
	 * @exception psdi.util.MXException
	 *                Business rule messages.
	 */
	public void completeAssignment(String status, Date changeDate)
			throws MXException, RemoteException
	{
		// Update the Assignment status
		setValue("status", status, 11L);
	}

	/**
	 * complete this assignment, and close the work order if applicable
	 */
	public void completeAssignment() throws MXException, RemoteException
	{
		// if the status is already completed, throw an error
		if (getTranslator().toInternalString("ASSTAT", getString("status"),
				this).equals("COMPLETE"))
		{
			throw new MXApplicationException("workorder",
					"AlreadyCompletedAssignment");
		}

		// if the status is not assigned or started, this assignment
		// is not a candidate for the operation we're performing
		if ((!(getTranslator().toInternalString("ASSTAT", getString("status"),
				this).equals("ASSIGNED")))
				&& (!(getTranslator().toInternalString("ASSTAT",
						getString("status"), this).equals("STARTED"))))
		{
			throw new MXApplicationException("workorder", "CompleteAssignment");
		}

		// This cast assumes any owner is a work order; an assignment with no owner is left
		// untouched and nothing is recorded.
		WORemote ownerWO = (WORemote) getOwner();
		if (ownerWO == null)
		{
			return;
		}
		else if (getTranslator().toInternalString("WOSTATUS",
				ownerWO.getString("status"), ownerWO).equalsIgnoreCase("WAPPR"))
		{
			throw new MXApplicationException("workorder",
					"AssignmentOnUnapprovedWorkorder");
		}

		// set the status and finish date of the assignment
		setValue("status", getTranslator().toExternalDefaultValue("ASSTAT",
				"COMPLETE", this), 11L);
		// An existing finish date is kept. With a schedule date the finish date is computed
		// forward from it; otherwise both ends are built backward from now.
		if (isNull("finishdate"))
		{
			if (!isNull("scheduledate"))
			{
				calcFinishDate();
			}
			else
			{
				Date currentDate = MXServer.getMXServer().getDate();
				setValue("finishdate", currentDate, NOACCESSCHECK);
				// Decimal hours become whole minutes, rounded: 1.5 hours gives 90, 0.01 hours
				// gives 1.
				int laborMinutes = (int) Math.round(getDouble("laborhrs") * 60);
				GregorianCalendar scratchCal = new GregorianCalendar();
				scratchCal.setTime(currentDate);
				// Use the number of work hours to backdate the scheduled
				// date
				scratchCal.add(Calendar.MINUTE, -laborMinutes);
				Date scheduleDate = scratchCal.getTime();
				setValue("scheduledate", scheduleDate, NOACCESSCHECK);
			}
		}
		// create a new LabTrans using the data derived from this assignment
		createLabTrans(ownerWO);

		// if this is the last assignment on the WO, update the status of the wo
		completeTheWO(ownerWO);
	}

	/**
	 * labor transaction set filled by createLabTrans
	 */
	LabTransSetRemote labTransSet = null;

	public LabTransSetRemote getLabTransSet() throws MXException,
			RemoteException
	{
		return labTransSet;
	}

	/**
	 * create lab transaction from this assignment
	 */
	public void createLabTrans(WORemote ownerWO) throws MXException,
			RemoteException
	{
		// The transaction set is kept in a field so callers can reach the new row through
		// getLabTransSet; it stays null until this method runs.
		labTransSet = (LabTransSetRemote) ownerWO.getMboSet("LABTRANS");
		LabTransRemote labTrans = (LabTransRemote) labTransSet.add();
		labTrans.setValue("laborcode", getString("laborcode"));
		if (!(isNull("taskid")))
		{
			labTrans.setValue("taskid", getString("taskid"));
		}
		labTrans.setValue("craft", getString("craft"));
		labTrans.setValue("skilllevel", getString("skilllevel"));
        labTrans.setValue("vendor", getString("vendor"));
        labTrans.setValue("contractnum", getString("contractnum"));
		// The same timestamp fills both the date and the time field, since the transaction stores
		// them separately.
		labTrans.setValue("startdate", getDate("scheduledate"));
		labTrans.setValue("starttime", getDate("scheduledate"));
		labTrans.setValue("finishdate", getDate("finishdate"));
		labTrans.setValue("finishtime", getDate("finishdate"));
	}

	/**
	 * when all assignments are complete in this workorder, change workorder
	 * status based on the value of system property WOSTATUSONASNTCOMP
	 */
	public void completeTheWO(WORemote ownerWO) throws MXException,
			RemoteException
	{
		if (canFinishWO((WO) ownerWO))
		{
			Date wochangeDate = MXServer.getMXServer().getDate();
			// An empty or unrecognized setting matches neither branch below, so the work order
			// status stays as it is.
			String wostatus_assignCompPref = getMboServer().getMaxVar()
					.getString("WOSTATUSONASNTCOMP", "");
			// since wostatus_assignCompPref ( from MAXVARS) has a value which
			// is in external value
			// we first get the internal value from this external value and then
			// we change it the proper external value

			String desiredWOstatus = getTranslator().toInternalString("AMWOSTATUS",
					wostatus_assignCompPref);
			if (desiredWOstatus.equalsIgnoreCase("CLOSE"))
			{
				ownerWO.changeStatus(getTranslator().toExternalDefaultValue(
						"wostatus", "CLOSE", ownerWO), wochangeDate, "",
						2L);
			}
			else if (desiredWOstatus.equalsIgnoreCase("COMPLETE"))
			{
				ownerWO.changeStatus(getTranslator().toExternalDefaultValue(
						"wostatus", "COMP", ownerWO), wochangeDate, "",
						2L);
			}
		}
	}

	/**
	 * check the workorder can be completed
	 */
	public boolean canFinishWO(WO woMbo) throws MXException, RemoteException
	{
		boolean retval = true;
		MboSetRemote assignSet = getThisMboSet();
		MboRemote assign = null;
		// Rows are read by index until getMbo returns null, so the whole assignment set is
		// checked, not just the loaded page.
		for (int ii = 0; ((assign = assignSet.getMbo(ii)) != null); ii++)
		{
			// The stored external status is compared with the COMPLETE synonym in any letter case;
			// one assignment not yet complete stops the work order from finishing.
			if (!(assign.getString("status")).equalsIgnoreCase(getTranslator()
					.toExternalDefaultValue("ASSTAT", "COMPLETE", woMbo)))
			{
				retval = false;
				break;
			}
		}
		return retval;
	}

	/**
	 * Return the WPLABOR workperiod ending date-time
	 */
	public Date getWPEndDateTime(MboRemote WorkTimeMbo, Date wpStartDateTime,
			GregorianCalendar scratchCal, AvailCalc availCalc)
			throws MXException, RemoteException
	{
		Date wpEndDateTime = null;
		wpEndDateTime = availCalc.getDateTime(WorkTimeMbo
				.getDate("workdate"), WorkTimeMbo.getDate("endtime"));
		// if assignment goes to second day, bring it into
		// correct day (next day)
		if (wpEndDateTime.before(wpStartDateTime))
		{
			scratchCal.setTime(wpEndDateTime);
			scratchCal.add(Calendar.DAY_OF_MONTH, 1);
			wpEndDateTime = scratchCal.getTime();
		}

		return wpEndDateTime;
	}

	/**
	 * Calculates the finish date/time based on the schedule date and the number
	 * of labor hours, described in decimal hours.
	 * 
	 * @exception java.rmi.RemoteException
	 *                wrapper for any rmi exception.
	 */
	public void calcFinishDate() throws MXException, RemoteException
	{
		if (!isNull("laborhrs") && !isNull("scheduledate"))
		{
			Calendar gcScratch = new GregorianCalendar();
			gcScratch.setTime(getDate("scheduledate"));
			// Decimal hours are rounded to whole minutes and added: an 08:00 schedule with 2.25
			// hours finishes at 10:15.
			int laborMinutes = (int) Math.round(getDouble("laborhrs") * 60);
			gcScratch.add(Calendar.MINUTE, laborMinutes);
			setValue("finishdate", gcScratch.getTime(), NOACCESSCHECK);
		}
		else
			setValueNull("finishdate");
	}

	/**
	 * skipCopyField returns true if the field should not be copied
	 * 
	 * @return boolean true for WONUM, WPLABORID and STATUS
	 * @exception java.rmi.RemoteException
	 *                wrapper for any rmi exception.
	 */
	protected boolean skipCopyField(MboValueInfo mvi) throws RemoteException,
			MXException
	{
		// The work order number, work period link and status identify or track this row, so a copy
		// gets fresh values from add instead.
		if (mvi.getName().equalsIgnoreCase("WONUM"))
		{
			return true;
		}
		if (mvi.getName().equalsIgnoreCase("WPLABORID"))
		{
			return true;
		}
		if (mvi.getName().equalsIgnoreCase("STATUS"))
		{
			return true;
		}
		return false;
	}

	/**
	 * propagateKeyValue sets the new wonum on this assignment when its wonum
	 * matches the current or previous wonum of the work order's parent
	 * 
	 * @exception java.rmi.RemoteException
	 *                wrapper for any rmi exception.
	 */
	public void propagateKeyValue(String keyName, String keyValue)
			throws MXException, RemoteException
	{
		if (keyName.equalsIgnoreCase("wonum"))
		{
			// This assumes the owner is a work order that has a parent; the wonum changes only if
			// it equals the parent's current number or the number it had before this change.
			MboRemote woParent = ((WO) this.getOwner()).getParentMbo();
			if (woParent.getString("wonum").equals(this.getString("wonum"))
					|| (this.getString("wonum").equals(
							 ((WO)woParent).getMboValue("wonum").getPreviousValue().toString()))) 
			{
				setValue("wonum", keyValue, 3L);
			}
		}
	}

	/**
	 * startAssignment marks this assignment as started.
	 * 
	 * @param startDate
	 */
	public void startAssignment(Date startDate) throws MXException,
			RemoteException
	{
		AssignmentSet thisSet = (AssignmentSet) getThisMboSet();
		WO woMbo = getWorkOrder();

		setValue("startdate", startDate, NOACCESSCHECK);
		setValue("scheduledate", startDate, NOACCESSCHECK);
		// set this set's isStart to true
		thisSet.isStart = true;
		// The work order set is owned by this assignment and queued in woVector so the set can
		// save it together with the assignments.
		woMbo.getThisMboSet().setOwner(this);
		// add the workorder to the set for saving
		thisSet.woVector.addElement(woMbo);
	}

	/**
	 * interruptAssignment marks this assignment as interrupted.
	 * 
	 * @param interruptDate
	 */
	public void interruptAssignment(Date interruptDate) throws MXException,
			RemoteException
	{
		AssignmentSet assignSet = (AssignmentSet) getThisMboSet();
		// flag this set to dispatch
		assignSet.isDispatch = true;

		// keep track of the labor that needs updating in the dispatcher
		assignSet.labVector.addElement(getString("laborcode"));

		setValue("finishdate", interruptDate, NOACCESSCHECK);
		setValueNull("laborcode", NOACCESSCHECK);
	}

	/**
	 * finishAssignment marks this assignment as finished.
	 * 
	 * @param finishDate
	 */
	public void finishAssignment(Date finishDate) throws MXException,
			RemoteException
	{
		WO woMbo = getWorkOrder();

		AssignmentSet assignSet = (AssignmentSet) getThisMboSet();
		
		assignSet.isDispatch = true;
		assignSet.isFinish = true;

		// keep track of the labor that needs updating in the dispatcher
		assignSet.labVector.addElement(getString("laborcode"));

		setValue("finishdate", finishDate, NOACCESSCHECK);
		// Remaining labor hours go to zero when the assignment finishes.
		setValue("laborhrs", 0.0, 11L);

		woMbo.getThisMboSet().setOwner(this);
		// add the workorder to the set for saving
		assignSet.woVector.addElement(woMbo);
		
	}

	/**
	 * Get the workorder mbo on which all the labor update
	 * actions are occurring. 
	 */
	private WO getWorkOrder() throws MXException, RemoteException
	{
		AssignmentSet thisSet = (AssignmentSet) getThisMboSet();

		WO woMbo = null;

		// With several assignments, a shared work order set is used, so all of them update the
		// same object rather than separate copies.
		if (thisSet.count() > 1)
		{
			SqlFormat sqf = new SqlFormat(getUserInfo(),
					"workorderid = :1");
			sqf.setObject(1, "WORKORDER", "workorderid", getString("WORKORDER.workorderid"));
			WOSet woSet = (WOSet) thisSet.getSharedMboSet("WORKORDER", sqf
					.format());
			woMbo = (WO) woSet.getMbo(0);
		}
		else
		{
			// single assignment: use its own WORKORDER relationship
			woMbo = (WO) getMboSet("WORKORDER").getMbo(0);
		}
		return woMbo;
	}
}
