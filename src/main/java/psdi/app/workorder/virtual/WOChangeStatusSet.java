package psdi.app.workorder.virtual;

import java.rmi.RemoteException;
import java.util.ArrayList;

import com.ibm.tivoli.maximo.report.birt.runtime.ReportParameterData;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMboSet;
import psdi.util.MXException;

/**
 * The change status dialog of work orders (WOCHANGESTATUS): its record changes the status of the
 * work order that owns it, or of the work orders selected in the list, as it is saved. It keeps
 * the ids of the work orders whose change was refused, the report to run after the change and
 * the user's answer to cancelling work that preventive maintenance generated.
 */
public class WOChangeStatusSet extends NonPersistentMboSet implements WOChangeStatusSetRemote
{
	/**
	 * Ids build up across saves until cleared. A work order refused twice is listed twice.
	 */
	private final ArrayList<Integer> failed = new ArrayList<Integer>();
	private ReportParameterData reportParameterData = null;
	/**
	 * False until the user answers, so selected work with a PMNUM is skipped when cancelling.
	 */
	private boolean cancelPMWork = false;

	public WOChangeStatusSet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new WOChangeStatus(ms);
	}

	/**
	 * The dialog shows one record, made for the work order that owns the set as it is first read.
	 */
	private void ensureRecord() throws MXException, RemoteException
	{
		// A set with no owner gets no row.
		if (getSize() == 0 && getOwner() != null)
			addAtEnd(NOACCESSCHECK);
	}

	public MboRemote getMbo()
	{
		try
		{
			ensureRecord();
		}
		catch (MXException | RemoteException e)
		{
			// This getMbo declares no exceptions, so a failed add reads as no row.
			return null;
		}
		return super.getMbo();
	}

	public MboRemote getMbo(int index) throws MXException, RemoteException
	{
		ensureRecord();
		return super.getMbo(index);
	}

	public int count() throws MXException, RemoteException
	{
		ensureRecord();
		return super.count();
	}

	public ArrayList getFailedWOChangeStatusRecord() throws MXException, RemoteException
	{
		// The list itself is returned, not a copy, so a caller sees later failures and clears.
		return failed;
	}

	void addFailed(int workorderId)
	{
		failed.add(Integer.valueOf(workorderId));
	}

	public void clearFailedWOChangeStatusRecord() throws MXException, RemoteException
	{
		failed.clear();
	}

	public void setReportParameterData(ReportParameterData parameterData) throws MXException, RemoteException
	{
		reportParameterData = parameterData;
	}

	public void setPMWOCancelUserListResponse(boolean response) throws MXException, RemoteException
	{
		cancelPMWork = response;
	}

	/**
	 * Whether work that preventive maintenance generated may be cancelled from the list.
	 */
	boolean isPMWOCancelAllowed()
	{
		return cancelPMWork;
	}
}
