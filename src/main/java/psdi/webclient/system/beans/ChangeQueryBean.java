package psdi.webclient.system.beans;

import java.rmi.RemoteException;

import psdi.util.MXException;
import psdi.webclient.system.controller.PageInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;

/*
 * This bean handles the selection of a query in the dialog and makes it the current
 * query of the results bean (or the app bean when there is no results bean)
*/

public class ChangeQueryBean extends ManageQueriesBean
{
	//overwritten operations
	public int selectrecord() throws MXException, RemoteException
	{
		WebClientEvent event = clientSession.getCurrentEvent();
		int row = getRowIndexFromEvent(event);

		String selectedQuery = getMbo(row).getString("clausename");
		
		DataBean results = app.getResultsBean();
		if ( results == null )
		{
			results = app.getAppBean();
		}

		// When the previous page is a QBE page, its current action is set back to 0 before the
		// query changes.
		PageInstance qbepage = app.getPreviousPage();
		DataBean qbebean = null;
		if(qbepage != null)
		{
			qbebean = qbepage.getDataBean();
			if (qbebean != null && qbebean instanceof QbeBean)
			{
				((QbeBean) qbebean).setCurrentAction(0);
			}
		}

		// Unlike ManageQueriesBean, useStoredQuery is not called here and only the name changes.
		// An empty name still passes this null check.
		if ( selectedQuery != null)
		{
			// The name in use is kept as the one before the revise action, then replaced.
			results.setQueryNameBeforeReviseAction(results.getCurrentQueryName());
			results.setCurrentQueryName(selectedQuery);
		}

		WebClientRuntime.sendEvent(new WebClientEvent("dialogclose", app.getCurrentPageId(), null, clientSession));
		
		return 1;
	}
}
