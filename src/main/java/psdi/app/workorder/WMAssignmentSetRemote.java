package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.app.labor.LaborCraftRateSetRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * Remote interface of the assignment manager's set: the assignments it works on and the dispatch
 * action (STARTED, INTERRUPT or FINISH) chosen for them.
 */
public interface WMAssignmentSetRemote extends MboSetRemote
{
	public MboSetRemote getAssignSet() throws MXException, RemoteException;

	public String getDispatchStr() throws MXException, RemoteException;

	/**
	 * Until this is called, getAssignSet and getDispatchStr give null and getDisplayDialog gives
	 * false.
	 */
	public void checkAssignSet(String dispatch) throws MXException, RemoteException;

	public boolean getDisplayDialog() throws MXException, RemoteException;

	/**
	 * The set comes back unsaved, so the caller saves it.
	 */
	public MboSetRemote assignLabor(LaborCraftRateSetRemote laborCraftRateSet, String day) throws MXException, RemoteException;

	/**
	 * Unlike assignLabor, this saves the assignments itself.
	 */
	public void assignLaborManyToMany(LaborCraftRateSetRemote laborCraftRateSet, String day) throws MXException, RemoteException;

	/**
	 * Reflects only the last call of assignLabor.
	 */
	public boolean isShowPage() throws MXException, RemoteException;

	public void setAssignLaborSet(MboSetRemote assignLaborSet) throws MXException, RemoteException;
}
