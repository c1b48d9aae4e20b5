package psdi.webclient.system.beans;

import java.rmi.RemoteException;
import java.util.Map;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.session.WebClientSession;

/**
 * The bean of a search dialog: query by example values entered for the application's object,
 * which its OK hands to the list's bean to query the records.
 */
public class QbeBean extends DataBean
{
	// 0 for a new query; another value when a stored query is being revised
	private int currentAction = 0;

	public void setCurrentAction(int action)
	{
		currentAction = action;
	}

	// the bean whose records the search queries
	private DataBean target()
	{
		DataBean results = app.getResultsBean();
		return results == null ? app.getAppBean() : results;
	}

	/**
	 * The set of the list's bean, unless the dialog names an object of its own.
	 */
	protected MboSetRemote getMboSetRemote() throws MXException, RemoteException
	{
		if (mboSetRemote != null)
		{
			return mboSetRemote;
		}
		// A dialog that names its own object keeps its own set; otherwise the search edits the set
		// of the list it queries.
		DataBean target = mboName == null && app != null ? target() : null;
		// The target is skipped when it is this bean, so the dialog never asks itself for its set.
		if (target != null && target != this)
		{
			return target.getMboSet();
		}
		return super.getMboSetRemote();
	}

	/**
	 * Queries the list's records with the values entered, and shows the one record found or the
	 * list.
	 */
	public int execute() throws MXException, RemoteException
	{
		DataBean target = target();
		// With no other bean to query, the dialog only resets its own set.
		if (target == null || target == this)
		{
			reset();
			return 1;
		}
		for (Map.Entry<String, String> e : qbe.entrySet())
		{
			target.setQbe(e.getKey(), e.getValue());
		}
		target.reset();
		// A new query drops the name of any stored query; a revision of a stored query keeps its
		// name.
		if (currentAction == 0)
		{
			target.setCurrentQueryName("");
		}
		WebClientSession.checkResults(target, clientSession, app);
		return 1;
	}
}
