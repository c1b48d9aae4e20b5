package psdi.app.workorder;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * The assignment manager's list of assignments (WMASSIGNMENT). An action on the assignments
 * picked (STARTED, INTERRUPT or FINISH) is prepared by checkAssignSet and carried out on their
 * assignment set, by the dispatch dialog or by the caller.
 */
public class WMAssignmentSet extends AssignmentSet implements WMAssignmentSetRemote
{
	private MboSetRemote assignSet = null;

	private String dispatchStr = null;

	public WMAssignmentSet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
	}

	/**
	 * Gathers the assignments picked (or the current one) into one assignment set for the action.
	 */
	public void checkAssignSet(String dispatch) throws MXException, RemoteException
	{
		Vector picked = getSelection();
		if (picked.isEmpty() && getMbo() != null)
			picked.addElement(getMbo());
		if (picked.isEmpty())
			throw new MXApplicationException("workorder", "NoAssignmentSelected");
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < picked.size(); i++)
			ids.append(i == 0 ? "" : ",").append(((MboRemote) picked.elementAt(i)).getLong("assignmentid"));
		assignSet = getMboServer().getMboSet("ASSIGNMENT", getUserInfo());
		assignSet.setWhere("assignmentid in (" + ids + ")");
		assignSet.reset();
		dispatchStr = dispatch;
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
