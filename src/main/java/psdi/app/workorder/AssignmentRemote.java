package psdi.app.workorder;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.GregorianCalendar;

import psdi.app.common.AvailCalc;
import psdi.app.labor.LabTransSetRemote;
import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * The main view for the Assignment object.
 */

public interface AssignmentRemote extends MboRemote
{

	/**
	 * Sets the status of the assignment.
	 * 
	 * @param status
	 *            The status of the Assignment.
	 * @param changeDate
	 *            The date this object is getting updated.
	 * @exception java.rmi.RemoteException
	 *                wrapper for any rmi exception.
	 */
	public void completeAssignment(String status, Date changeDate)
			throws MXException, RemoteException;

	/**
	 * Completes this assignment and closes the WO if possible
	 * 
	 * @exception java.rmi.RemoteException
	 *                wrapper for any rmi exception.
	 */
	public void completeAssignment() throws MXException, RemoteException;


	/**
	 * Records the start date, which also becomes the schedule date, and queues the work order for
	 * saving with the set.
	 */
	public void startAssignment(Date startDate) throws MXException,
			RemoteException;

	/**
	 * Sets the finish date, clears the labor code and flags the set for dispatch of the freed
	 * labor.
	 */
	public void interruptAssignment(Date interruptDate) throws MXException,
			RemoteException;

	public void finishAssignment(Date finishDate) throws MXException,
			RemoteException;
	
	/**
	 * Returns the labor transaction set from the last createLabTrans call, or null if none was
	 * made.
	 */
	public LabTransSetRemote getLabTransSet() throws MXException,
	RemoteException;
	
	/**
	 * Returns true only when every assignment in this set has the COMPLETE status.
	 */
	public boolean canFinishWO(WO woMbo) throws MXException, RemoteException;
	
	public void completeTheWO(WORemote ownerWO) throws MXException,
	RemoteException;
	
	public void createLabTrans(WORemote ownerWO)
			throws MXException, RemoteException;
	
	public Date getWPEndDateTime(MboRemote WorkTimeMbo,
			Date wpStartDateTime, GregorianCalendar scratchCal,
			AvailCalc availCalc) throws MXException, RemoteException;
}
