/*
 * Remote view of the work order change status dialog, through which callers read and clear refused
 * changes and hand in the report and the answer on preventive maintenance work.
 */
package psdi.app.workorder.virtual;

import java.rmi.RemoteException;
import java.util.ArrayList;

import com.ibm.tivoli.maximo.report.birt.runtime.ReportParameterData;

import psdi.mbo.NonPersistentMboSetRemote;
import psdi.util.MXException;

/**
 * Remote view of the change status dialog of work orders.
 */
public interface WOChangeStatusSetRemote extends NonPersistentMboSetRemote
{
	/**
	 * Workorder ids whose status change was refused, kept until cleared.
	 */
	public ArrayList getFailedWOChangeStatusRecord() throws MXException, RemoteException;

	public void clearFailedWOChangeStatusRecord() throws MXException, RemoteException;

	public void setReportParameterData(ReportParameterData parameterData) throws MXException, RemoteException;

	/**
	 * True lets a change on the selected list cancel work that preventive maintenance generated;
	 * false skips it.
	 */
	public void setPMWOCancelUserListResponse(boolean response) throws MXException, RemoteException;
}
