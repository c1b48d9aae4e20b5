package com.ibm.tivoli.maximo.skd.objservice;

import com.ibm.tivoli.maximo.skd.model.MXReservation;
import com.ibm.tivoli.maximo.skd.service.DataManagerContext;
import com.ibm.tivoli.maximo.skd.service.ReservationDataManager;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import java.util.ArrayList;
import java.util.HashMap;

import psdi.mbo.MboRemote;

/**
 * The work orders' planned labor (WPLABOR) as the reservations of a project: a planned labor row
 * of a work order that is an activity of the project reserves the resource of its craft, written
 * to SKDRESERVATION with the ids of that activity and resource. The activities and resources are
 * those the project's queries already put in the scheduler tables.
 */
public class WPLaborReservationDataManager implements ReservationDataManager
{
	/**
	 * Null until setDataManagerContext is called; both statements below pass it to
	 * CraftResourceDataManager.execute.
	 */
	private DataManagerContext context = null;

	public WPLaborReservationDataManager() {}

	public void setDataManagerContext(DataManagerContext context)
	{
		this.context = context;
	}

	/** The planned labor of the project's work orders on the project's crafts, not yet reservations. */
	private static final String FROM = " from wplabor wp, workorder wo, skdactivity a, craft c, skdresource r"
		+ " where wo.wonum = wp.wonum and wo.siteid = wp.siteid"
		+ " and a.skdprojectid = ? and a.objectname = 'WORKORDER' and a.objectid = wo.workorderid"
		+ " and c.craft = wp.craft and c.orgid = wo.orgid"
		+ " and r.skdprojectid = a.skdprojectid and r.objectname = 'CRAFT' and r.objectid = c.craftid"
		+ " and wp.wplaborid not in (select objectid from skdreservation where skdprojectid = a.skdprojectid and objectname = 'WPLABOR')";

	/**
	 * Shares FROM with populateReservations, so it counts exactly the rows an insert run now would
	 * add. The one parameter in FROM is the project id.
	 */
	public int reservationRecordCount(HashMap<String, ArrayList<String>> actQueries, HashMap<String, ArrayList<String>> resQueries) throws SchedulerException
	{
		return CraftResourceDataManager.execute(context, "select count(*)" + FROM, false, "failedtopopulatereservations");
	}

	public void populateReservations(HashMap<String, ArrayList<String>> actQueries, HashMap<String, ArrayList<String>> resQueries) throws SchedulerException
	{
		// The NOT IN on SKDRESERVATION in FROM skips planned labor already reserved for the
		// project, so running this again adds only new rows. Each row gets the activity's and
		// resource's scheduler ids, WPLABOR as both names, and 0 for initialized and modified. A
		// craft matches only within the work order's organization.
		CraftResourceDataManager.execute(context, "insert into skdreservation (skdprojectid, skdactivityid, skdresourceid, objectname, refobjname, objectid, initialized, modified)"
			+ " select a.skdprojectid, a.id, r.id, 'WPLABOR', 'WPLABOR', wp.wplaborid, 0, 0" + FROM, true, "failedtopopulatereservations");
	}

	/** Planned labor keeps no property on SKDRESERVATION: nothing is copied. */
	public void populateReservationPropertyDetails() throws SchedulerException
	{
	}

	/** Planned labor keeps no scheduling values to set on its reservation. */
	public void initializeReservation(MXReservation reservation, String objectName, MboRemote mboObject) throws SchedulerException
	{
	}

	/** The planned labor's properties are read onto the reservation by the service; nothing else is loaded. */
	public void loadReservation(MXReservation reservation, String objectName, MboRemote mboObject) throws SchedulerException
	{
	}
}
