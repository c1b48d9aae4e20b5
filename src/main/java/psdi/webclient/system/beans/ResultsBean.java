package psdi.webclient.system.beans;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.session.WebClientSession;

/**
 * The bean of an application's list tab: it shows the records of the application's bean (it
 * shares its set), filtered by the values of the list's query by example, and a record chosen
 * in the list becomes the application's current record.
 */
public class ResultsBean extends DataBean
{
	// records were added or deleted since the list was read
	private boolean listTableModified = false;

	public void setupBean(WebClientSession wcs)
	{
		super.setupBean(wcs);
		// Registers the list with the application bean. This is skipped when the list is the
		// application bean itself.
		if (app != null && app.getAppBean() instanceof AppBean && app.getAppBean() != this)
		{
			((AppBean) app.getAppBean()).setResultsBean(this);
		}
	}

	/**
	 * The set of the application's bean, unless the list names an object of its own.
	 */
	protected MboSetRemote getMboSetRemote() throws MXException, RemoteException
	{
		if (mboSetRemote != null)
		{
			return mboSetRemote;
		}
		DataBean appBean = app == null ? null : app.getAppBean();
		// The list and the application bean share one set, so a row chosen in the list is the
		// record the other tabs show.
		if (mboName == null && appBean != null && appBean != this)
		{
			return appBean.getMboSet();
		}
		return super.getMboSetRemote();
	}

	// the application's bean, which holds the name of the query that the list shows
	private DataBean appBean()
	{
		DataBean appBean = app == null ? null : app.getAppBean();
		// When the list is itself the application bean, query names are kept on this bean rather
		// than delegated back to it.
		return appBean == this ? null : appBean;
	}

	/**
	 * Empties the list: the set is read again with no records until a new query is run.
	 */
	public void clearBean() throws MXException, RemoteException
	{
		MboSetRemote set = getMboSet();
		if (set != null)
		{
			// A where clause that matches nothing, so the reset reads an empty list instead of the
			// last query's rows.
			set.setWhere("1=0");
			reset();
		}
	}

		public String getCurrentQueryName()
	{
		return appBean() == null ? super.getCurrentQueryName() : appBean().getCurrentQueryName();
	}

	public void setCurrentQueryName(String name)
	{
		if (appBean() == null)
		{
			super.setCurrentQueryName(name);
		}
		else
		{
			appBean().setCurrentQueryName(name);
		}
	}

	public String getCurrentQueryDescription()
	{
		return appBean() == null ? super.getCurrentQueryDescription() : appBean().getCurrentQueryDescription();
	}

	void setCurrentQueryDescription(String description)
	{
		if (appBean() == null)
		{
			super.setCurrentQueryDescription(description);
		}
		else
		{
			appBean().setCurrentQueryDescription(description);
		}
	}

	public boolean isListTableModified()
	{
		return listTableModified;
	}

	void setListTableModified(boolean modified)
	{
		listTableModified = modified;
	}

	public void reset() throws MXException
	{
		try
		{
			super.reset();
		}
		catch (RemoteException e)
		{
			handleRemoteException(e);
		}
		// Cleared after the reset, since the list now matches the set.
		listTableModified = false;
	}

	/**
	 * A record chosen in the list becomes current and shows on the record's tab.
	 */
	public int selectrecord() throws MXException, RemoteException
	{
		int row = getRowIndexFromEvent(clientSession.getCurrentEvent());
		// The event may name no row, or a row the bean no longer holds; then nothing changes.
		if (!hasRow(row))
		{
			return 1;
		}
		setCurrentRow(row);
		// The record's tab is opened only when the application bean is an AppBean; otherwise only
		// the current row moves.
		DataBean appBean = app.getAppBean();
		if (appBean instanceof AppBean)
		{
			((AppBean) appBean).gotoTab(clientSession, "insert");
		}
		return 1;
	}

	/**
	 * Reads the list again, as records were deleted or added behind it.
	 */
	public void reloadTable() throws MXException, RemoteException
	{
		// Unlike reset, this calls the superclass reset directly, so a RemoteException reaches the
		// caller.
		listTableModified = false;
		super.reset();
	}

	/**
	 * Records were added or changed behind the list: it is read again when it is next drawn.
	 */
	public void recHasChanged() throws MXException
	{
		try
		{
			reloadTable();
		}
		catch (RemoteException e)
		{
			handleRemoteException(e);
		}
	}

	/**
	 * Whether a list action has records to act on: rows selected in the list.
	 */
	public boolean hasRecordsForAction() throws MXException, RemoteException
	{
		// Only rows selected in the list count; a current row alone is not enough.
		return !getSelection().isEmpty();
	}

	/**
	 * Whether the records selected in the list can be read again through a where clause of
	 * their unique ids (the set's selection where): the object has unique ids and no selected
	 * record is still to be added.
	 */
	public boolean useSubSelect() throws MXException, RemoteException
	{
		MboSetRemote set = getMboSet();
		// Without a unique id name there is no id to build the selection where from.
		if (set == null || set.getMboSetInfo().getUniqueIDName() == null)
		{
			return false;
		}
		for (Object selected : getSelection())
		{
			// A record still to be added has no stored row to read again, so a single one rules
			// out the sub-select.
			if (((MboRemote) selected).toBeAdded())
			{
				return false;
			}
		}
		return true;
	}
}
