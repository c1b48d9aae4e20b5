package psdi.webclient.system.beans;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.NonPersistentMboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.workflow.WorkFlowServiceRemote;
import psdi.workflow.virtual.WFToolBarSetRemote;
import psdi.webclient.system.controller.PageInstance;
import psdi.webclient.system.controller.SessionContext;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.session.WebClientSession;

/**
 * The main bean of an application: the records of the application's object (the mboname of its
 * presentation), read with the application's startup query. It handles the application's
 * toolbar events: save, new record, next and previous record, delete and clear, and the
 * queries of its query menu. The list tab's ResultsBean shares its set.
 */
public class AppBean extends DataBean
{
	protected ResultsBean resultsBean = null;
	// the set that the record tab's quick find looks records up in
	protected MboSetRemote quickFindRemote = null;
	// the where clause that the application was opened with
	protected String appWhere = null;
	// the application opens with no records until a query is run
	protected boolean noResultSet = false;
	// the application's name
	protected String appName = null;

	public void setupBean(WebClientSession wcs)
	{
		super.setupBean(wcs);
		appName = app == null ? null : app.getApp();
	}

	/**
	 * The application's set, limited by the startup where clause when the application was
	 * opened with one.
	 */
	protected MboSetRemote getMboSetRemote() throws MXException, RemoteException
	{
		if (mboSetRemote != null)
		{
			return mboSetRemote;
		}
		MboSetRemote set = super.getMboSetRemote();
		if (set != null && app != null && !isNull(app.getStartupWhereClause()))
		{
			appWhere = app.getStartupWhereClause();
			set.setWhere(appWhere);
		}
		if (set != null && noResultSet)
		{
			set.setWhere("1=0");
		}
		return set;
	}

	protected void initialize() throws MXException, RemoteException
	{
		super.initialize();
		initializeApp();
		// an application opened for one record (the uniqueid of the event that opens it) starts on it
		WebClientEvent event = clientSession.getCurrentEvent();
		if (event != null && event.getUniqueId() > 0 && ("loadapp".equals(event.getType()) || "changeapp".equals(event.getType())))
		{
			getMboForUniqueId(event.getUniqueId());
		}
		// an application of an object kept in no table works on a record of its own
		if (mboSetRemote instanceof NonPersistentMboSetRemote && mboSetRemote.getMbo(0) == null)
		{
			insert();
		}
	}

	/**
	 * Applies the application's startup query, or else names the query of all records.
	 */
	public void initializeApp() throws MXException, RemoteException
	{
		String startupQuery = app == null ? null : app.getStartupQueryName();
		if (!isNull(startupQuery) && isNull(app.getStartupWhereClause()))
		{
			useStoredQuery(startupQuery);
		}
		else
		{
			setCurrentQueryName(clientSession.getMessage("jspmessages", "ALL_RECORDS"));
		}
	}

	/**
	 * The set that the record tab's quick find looks records up in: a set of the application's
	 * object under the application's where clause, made when first asked for.
	 */
	public MboSetRemote getQuickFindRemote() throws MXException, RemoteException
	{
		if (quickFindRemote == null && getMXSession() != null)
		{
			quickFindRemote = getMXSession().getMboSet(mboName);
			if (quickFindRemote != null && !isNull(appWhere))
			{
				quickFindRemote.setAppWhere(appWhere);
			}
		}
		return quickFindRemote;
	}

	void setResultsBean(ResultsBean resultsBean)
	{
		this.resultsBean = resultsBean;
	}

	/**
	 * The bean of the list tab, found among the beans of the application's pages when it has not
	 * registered itself.
	 */
	public ResultsBean getResultsBean()
	{
		if (resultsBean == null && app != null)
		{
			List<PageInstance> pages = new ArrayList<PageInstance>();
			pages.add(app);
			if (app.getPageStack() != null)
			{
				pages.addAll(app.getPageStack());
			}
			for (PageInstance page : pages)
			{
				List<DataBean> beans = page.getBeans();
				if (beans != null)
				{
					for (DataBean bean : beans)
					{
						if (bean instanceof ResultsBean)
						{
							resultsBean = (ResultsBean) bean;
							return resultsBean;
						}
					}
				}
			}
		}
		return resultsBean;
	}

	public boolean hasSaveAccess()
	{
		try
		{
			return app.hasSigOptionAccess("SAVE") && hasSigOptionAccess("SAVE");
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Shows the tab; "list" is the list tab and "insert" the record's first tab.
	 */
	public void gotoTab(SessionContext sc, String tab)
	{
		gotoTab(sc.getMasterInstance(), tab);
	}

	public void gotoTab(WebClientSession wcs, String tab)
	{
		wcs.queueEvent(new WebClientEvent("gototab", wcs.getCurrentAppId(), tab, wcs));
	}

	public int SAVE() throws MXException, RemoteException
	{
		boolean rowsChanged = addedOrDeleted();
		saverecord();
		if (rowsChanged && getResultsBean() != null)
		{
			getResultsBean().setListTableModified(true);
		}
		return 1;
	}

	// whether the set has records to be added or deleted
	private boolean addedOrDeleted() throws MXException, RemoteException
	{
		MboSetRemote set = getMboSet();
		MboRemote mbo;
		for (int i = 0; set != null && (mbo = set.getMbo(i)) != null; i++)
		{
			if (mbo.toBeAdded() || mbo.toBeDeleted())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * A new record, shown on the record's tab.
	 */
	public int INSERT() throws MXException, RemoteException
	{
		insert();
		if (app.onListTab())
		{
			gotoTab(clientSession, "insert");
		}
		return 1;
	}

	/**
	 * Deletes the current record at once; the list tab shows when no record is left.
	 */
	/**
	 * A new record made from the current one (its duplicate), made current; the record tab shows.
	 */
	public int DUPLICATE() throws MXException, RemoteException
	{
		MboRemote mbo = getMbo();
		if (mbo == null)
		{
			return 1;
		}
		MboRemote copy = mbo.duplicate();
		MboSetRemote set = getMboSet();
		for (int i = 0; set.getMbo(i) != null; i++)
		{
			if (set.getMbo(i) == copy)
			{
				setCurrentRow(i);
				break;
			}
		}
		fireStructureChangedEvent();
		if (app.onListTab())
		{
			gotoTab(clientSession, "insert");
		}
		return 1;
	}

	public int DELETE() throws MXException, RemoteException
	{
		MboRemote mbo = getMbo();
		if (mbo == null)
		{
			return 1;
		}
		mbo.delete();
		save();
		if (getResultsBean() != null)
		{
			getResultsBean().setListTableModified(true);
		}
		if (getMbo() == null)
		{
			reset();
			if (getMbo() == null)
			{
				gotoTab(clientSession, "list");
			}
		}
		return 1;
	}

	public int NEXT() throws MXException, RemoteException
	{
		int row = getCurrentRow();
		if (hasRow(row + 1))
		{
			setCurrentRow(row + 1);
		}
		return 1;
	}

	public int PREVIOUS() throws MXException, RemoteException
	{
		int row = getCurrentRow();
		if (row > 0)
		{
			setCurrentRow(row - 1);
		}
		return 1;
	}

	/**
	 * Throws the changes away: the records are read again and the same record is made current.
	 */
	public int CLEAR() throws MXException, RemoteException
	{
		MboRemote mbo = getMbo();
		long uniqueId = mbo == null || mbo.toBeAdded() ? -1L : mbo.getUniqueIDValue();
		reset();
		if (uniqueId >= 0)
		{
			getMboForUniqueId(uniqueId);
		}
		return 1;
	}

	/**
	 * Adds the current record to the user's bookmarks of the application.
	 */
	public int BOOKMARK() throws MXException, RemoteException
	{
		BookmarkBean bookmarks = new BookmarkBean();
		bookmarks.setupBean(clientSession);
		bookmarks.bookmark(getMbo());
		return 1;
	}

	/**
	 * Opens the dialog that saves the list's current query under a name: a new saved query of the
	 * application, holding the where clause that the list is read with (its query by example
	 * included).
	 */
	public int SAVEQUERY() throws MXException, RemoteException
	{
		String clause = resultsTarget().getMboSet().getCompleteWhere();
		clientSession.loadDialog("savequery");
		DataBean queries = app.getDataBean("savequery");
		if (queries != null)
		{
			queries.insert();
			queries.setValue("clause", clause);
		}
		return 1;
	}

	/**
	 * The query menu's "all records": no stored query limits the records.
	 */
	public int useAllRecsQuery() throws MXException, RemoteException
	{
		MboSetRemote set = getMboSet();
		set.setWhere(isNull(app.getStartupWhereClause()) ? "" : app.getStartupWhereClause());
		resultsTarget().resetQbe();
		resultsTarget().reset();
		setCurrentQueryName(clientSession.getMessage("jspmessages", "ALL_RECORDS"));
		return 1;
	}

	/**
	 * The query menu's "all bookmarks": the records that the user has bookmarked in the
	 * application.
	 */
	public int useAllBookmarksQuery() throws MXException, RemoteException
	{
		MboSetRemote set = getMboSet();
		MboSetRemote bookmarks = MXServer.getMXServer().getMboSet("BOOKMARK", clientSession.getUserInfo());
		bookmarks.setQbeExactMatch(true);
		bookmarks.setQbe("app", app.getId().toUpperCase());
		bookmarks.setQbe("userid", clientSession.getUserInfo().getLoginUserName().toUpperCase());
		StringBuilder ids = new StringBuilder();
		MboRemote bookmark;
		for (int i = 0; (bookmark = bookmarks.getMbo(i)) != null; i++)
		{
			// the key values are numbers, so they stand in the clause as they are
			ids.append(ids.length() == 0 ? "" : ",").append(bookmark.getLong("keyvalue"));
		}
		String idName = set.getZombie().getUniqueIDName();
		set.setWhere(ids.length() == 0 ? "1=0" : idName + " in (" + ids + ")");
		resultsTarget().resetQbe();
		resultsTarget().reset();
		setCurrentQueryName(clientSession.getMessage("jspmessages", "ALL_BOOKMARKS"));
		return 1;
	}

	/**
	 * Launch in context (a control's launchexternal event): opens the launch entries dialog
	 * (launchentries) for the launch entry that the event's value names, handed to the dialog's
	 * bean at index 1 of the event's value (index 0 the control).
	 */
	public int launchexternal() throws MXException, RemoteException
	{
		WebClientEvent event = clientSession.getCurrentEvent();
		event.setValue(new Object[] {event.getTargetId(), event.getValue()});
		clientSession.loadDialog("launchentries");
		return 1;
	}

	/**
	 * The query menu's stored query named by the event's value.
	 */
	public int usequery() throws MXException, RemoteException
	{
		String clauseName = clientSession.getCurrentEvent().getValueString();
		resultsTarget().useStoredQuery(clauseName);
		return 1;
	}

	// the bean whose query the list shows
	private DataBean resultsTarget()
	{
		ResultsBean results = getResultsBean();
		return results == null ? this : results;
	}

	/**
	 * The list shows the records of the user's insert site, when the object has sites.
	 */
	protected void setQueryBySiteQbe() throws MXException, RemoteException
	{
		MboSet set = (MboSet) getMboSet();
		String site = set.getProfile().getInsertSite();
		if (set.getMboSetInfo().getMboValueInfo("SITEID") != null && !isNull(site))
		{
			setQbe("siteid", site);
		}
	}

	/**
	 * The application's own start: its startup query.
	 */
	protected void setAppDefaults() throws MXException, RemoteException
	{
		initializeApp();
	}

	/**
	 * The user's defaults: new records take the organization of the user's insert site.
	 */
	protected void setUserDefaults() throws MXException, RemoteException
	{
		MboSet set = (MboSet) getMboSet();
		String org = set.getProfile().getInsertOrg();
		if (!isNull(org))
		{
			set.setInsertOrg(org);
		}
	}

	/**
	 * Saves the application's record with the attachments added to it in a dialog.
	 */
	public void saveattachment() throws MXException
	{
		save();
	}

	/**
	 * Saves the application's record; the toolbar's save comes here.
	 */
	public void saverecord() throws MXException
	{
		save();
	}

	/**
	 * Before the application leaves the record: changes not saved yet are saved.
	 */
	public void saveYesNoInteractionCheck() throws MXException
	{
		if (toBeSaved())
		{
			saverecord();
		}
	}

	/**
	 * Makes the record of the unique id current, reading it alone when the set does not hold it.
	 */
	public void moveToUniqueId(long uniqueId) throws MXException, RemoteException
	{
		if (getMboForUniqueId(uniqueId) != null)
		{
			return;
		}
		MboSetRemote set = getMboSet();
		String idName = set.getMboSetInfo().getUniqueIDName();
		if (idName == null)
		{
			return;
		}
		set.setWhere(idName + " = " + uniqueId);
		reset();
		getMboForUniqueId(uniqueId);
	}

	/**
	 * Starts on the current record the active workflow process of its object that starts by
	 * itself, if there is one; the application's wfinitiated tells whether one started.
	 */
	protected void autoInitiateWorkflow() throws MXException, RemoteException
	{
		MboRemote mbo = getMbo();
		if (mbo == null)
		{
			return;
		}
		SqlFormat sqf = new SqlFormat("objectname = :1 and active = 1 and autoinitiate = 1");
		sqf.setString(1, mbo.getName());
		MboRemote process = mbo.getMboSet("$autoinitwf", "WFPROCESS", sqf.format()).getMbo(0);
		if (process == null)
		{
			app.put("wfinitiated", "false");
			return;
		}
		WorkFlowServiceRemote wf = (WorkFlowServiceRemote) MXServer.getMXServer().lookup("WORKFLOW");
		wf.initiateWorkflow(process.getString("processname"), mbo);
		app.put("wfinitiated", "true");
	}

	/**
	 * A workflow button of the toolbar (WFTOOLBAR): starts its process, the event's value, on the
	 * current record and marks the button active.
	 */
	public int ROUTEWF() throws MXException, RemoteException
	{
		String processName = clientSession.getCurrentEvent().getValueString();
		WorkFlowServiceRemote wf = (WorkFlowServiceRemote) MXServer.getMXServer().lookup("WORKFLOW");
		wf.initiateWorkflow(processName, getMbo());
		((WFToolBarSetRemote) getMbo().getMboSet("WFTOOLBAR")).updateProcessStatus(processName, true);
		return 1;
	}
}
