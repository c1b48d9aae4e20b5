package psdi.app.workorder.virtual;

import java.rmi.RemoteException;

import psdi.app.workorder.AssignmentSet;
import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMboSet;
import psdi.util.MXException;

/**
 * The dispatch dialog of the assignment manager: adding its row carries out the action chosen,
 * and saving it saves the assignments acted on with their work orders.
 */
public class DispatchAssignSet extends NonPersistentMboSet implements DispatchAssignSetRemote
{
	public DispatchAssignSet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new DispatchAssign(ms);
	}

	/**
	 * Saves the assignments that the dialog's row acted on; the finish date the user gave is
	 * theirs.
	 */
	public void saveAssignSet() throws MXException, RemoteException
	{
		// The dialog's row is always at index 0. With no row, nothing was acted on and nothing is
		// saved.
		DispatchAssign row = (DispatchAssign) getMbo(0);
		if (row == null)
			return;
		AssignmentSet assignSet = row.getAssignSet();
		// Only assignments that already have a finish date take the user's date. The others keep
		// none.
		if (!row.isNull("finishdate"))
		{
			// The loop ends at the first missing row.
			for (int i = 0; assignSet.getMbo(i) != null; i++)
			{
				if (!assignSet.getMbo(i).isNull("finishdate"))
					assignSet.getMbo(i).setValue("finishdate", row.getDate("finishdate"), 11L);
			}
		}
		assignSet.save();
	}
}
