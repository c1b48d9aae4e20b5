package psdi.app.workorder.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMbo;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * The search for labor to assign to an assignment: a date range, a location, the vendor and
 * contract of the assignment, and whether labor that is fully assigned is shown too.
 */
public class AssignLabor extends NonPersistentMbo
{
	/**
	 * True on each new row. Callers clear it through setFirstTimeThrough once the assignment's
	 * defaults are applied.
	 */
	private boolean firstTimeThrough = true;

	public AssignLabor(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}

	/**
	 * The search starts today and takes the vendor and contract of the owning assignment.
	 */
	public void add() throws MXException, RemoteException
	{
		super.add();
		// Both dates take the server's current date, so the search starts as a one-day range.
		setValue("fromdate", MXServer.getMXServer().getDate(), 11L);
		setValue("todate", MXServer.getMXServer().getDate(), 11L);
		setValue("assigned", false, 11L);
		MboRemote owner = getOwner();
		// Without an ASSIGNMENT owner, the vendor and contract stay unset.
		if (owner != null && owner.isBasedOn("ASSIGNMENT"))
		{
			setValue("vendor", owner.getString("vendor"), 11L);
			setValue("contractnum", owner.getString("contractnum"), 11L);
		}
	}

	/**
	 * Whether the craft and skill level defaults of the assignment are still to be applied.
	 */
	public boolean getFirstTimeThrough()
	{
		return firstTimeThrough;
	}

	public void setFirstTimeThrough(boolean firstTimeThrough)
	{
		this.firstTimeThrough = firstTimeThrough;
	}
}
