package psdi.webclient.system.beans;

import java.rmi.RemoteException;
import java.util.Map;

import psdi.app.signature.QuerySetRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;

public class ManageQueriesBean extends DataBean
{
	public MboSetRemote getMboSetRemote() throws MXException, RemoteException
	{
		MboSetRemote queries = super.getMboSetRemote();
		((QuerySetRemote)queries).getQueriesForUser(app.getId());
		return queries;
	}

	public int selectrecord() throws MXException, RemoteException
	{
		WebClientEvent event = clientSession.getCurrentEvent();
		int row = getRowIndexFromEvent(event);
		DataBean results = app.getResultsBean();
		if ( results == null )
		{
			results = app.getAppBean();
		}

		String clauseName = getMbo(row).getString("clausename");
		// A blank clause name selects nothing, but the dialog still closes.
		if(!WebClientRuntime.isNull(clauseName))
		{
			results.useStoredQuery(clauseName);
		}
		WebClientRuntime.sendEvent(new WebClientEvent("dialogclose", app.getCurrentPageId(), null, clientSession));
		return 1;
	}

	public void save() throws MXException
	{
		try
		{
			// validate the clause before it is saved
			validateRow();
		}
		catch (RemoteException ex)
		{
			handleRemoteException(ex);
		}
		super.save();
		//It is necessary for an app's query map to be synced with the database.

		//After the changes have been saved on the DBMS, we need refresh the query map for the
		//app so that if there are any new queries, they get updated in the map
		app.refreshQueryMap();

		//After refreshing the query map, we need to make sure that the current selected query 
		//is not one that has been recently removed... hence, lets check it

		String queryName = app.getAppBean().getCurrentQueryName();
		// These two built-in names are compared by their message text and are kept as the current
		// query.
		if (clientSession.getMessage("jspmessages", "ALL_RECORDS").equals(queryName)
				|| clientSession.getMessage("jspmessages", "ALL_BOOKMARKS").equals(queryName))
		{
			return;
		}

		Map<String, Map<String, String>> queryMap = app.getAppQueryOptions();
		// A current query removed by this save is no longer in the refreshed map, so it is
		// cleared.
		if (!queryMap.containsKey(queryName))
		{
			app.getAppBean().setCurrentQueryName(""); //set current query name to blank
		}
	}
	protected void validateRow() throws MXException, RemoteException 
	{
		// The clause is checked before the standard row validation.
		validateClause();
		super.validateRow();
	}
}
