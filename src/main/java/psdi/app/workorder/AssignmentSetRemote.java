package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.app.workorder.virtual.CalendarViewSetRemote;
import psdi.mbo.MboSetRemote;
import psdi.txn.MXTransaction;
import psdi.util.MXException;

/**
 * The main view for the Assignment set.
 */

public interface AssignmentSetRemote extends MboSetRemote
{
	/**
	 * Names of relationships and objects used by the set; they must match the names defined for
	 * the object.
	 */
	static final String WORKORDER = "WORKORDER";
	static final String LABOR = "LABOR";
	static final String WPLABOR = "WPLABOR";
	static final String CRAFT = "CRAFT";
	static final String ASSIGNLABOR = "AssignLabor";
	static final String CRAFTSKILL = "CRAFTSKILL";
	static final String DISPATCHASSIGN = "DISPATCHASSIGN";

	/**
	 * retrieves all assignments for this laborcode
	 * 
	 * @param laborcode
	 *            the laborcode to use as the filter
	 * @exception java.rmi.RemoteException
	 *                wrapper for any rmi exception.
	 */
	public void assignmentsForLaborCode(String laborcode) throws MXException,
			RemoteException;

	/**
	 * gets a date window for the calendar buttons on the assignment manager
	 * 
	 * @param calendarViewSet
	 *            the calendar view set to fill
	 * @exception java.rmi.RemoteException
	 *                wrapper for any rmi exception.
	 */
	public void getSevenDayWindow(CalendarViewSetRemote calendarViewSet)
			throws MXException, RemoteException;

	/**
	 * Starts the assignments in this set; returns the related work order set.
	 */
	public MboSetRemote startAssignment() throws MXException, RemoteException;

	/**
	 * Interrupts the assignments in this set, releasing their labor for dispatch.
	 */
	public MboSetRemote interruptAssignment() throws MXException,
			RemoteException;

	/**
	 * finishes all Assignments in this set
	 * 
	 * @return the workorders worked on in this Assignment manager session
	 * @exception java.rmi.RemoteException
	 *                wrapper for any rmi exception.
	 */
	public MboSetRemote finishAssignment() throws MXException, RemoteException;

	/**
	 * Fires the events after the database work of the given transaction.
	 * 
	 * @param managerCall
	 *            the transaction
	 * @exception java.rmi.RemoteException
	 *                wrapper for any rmi exception.
	 */
	public void fireEventsAfterDB(MXTransaction managerCall)
			throws MXException, RemoteException;
}
