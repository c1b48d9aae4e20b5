package psdi.webclient.system.beans;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboData;
import psdi.app.signature.BookmarkSetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueData;
import psdi.mbo.MboValueInfoStatic;
import psdi.server.MXServer;
import psdi.util.ApplicationError;
import psdi.util.BitFlag;
import psdi.util.MXAccessException;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXRequiredFieldException;
import psdi.util.MXSession;
import psdi.util.MXSystemException;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.BoundComponentInstance;
import psdi.webclient.system.controller.BoundControl;
import psdi.webclient.system.controller.ComponentInstance;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.PageInstance;
import psdi.webclient.system.controller.SessionContext;
import psdi.webclient.system.controller.SetValueError;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.session.WebClientSession;

/**
 * A set of records bound to a control (an application, page, dialog, section or table) through
 * the control's datasrc. It keeps a current row, pages of rows for tables, query by example
 * values, selection and table state, and it handles the events named after its public methods.
 * <p>
 * Its MboSet is made the first time it is needed: from the object named by setMboName (a new
 * set for the user, through the server), from a relationship of the parent bean's current record
 * (setParent and setRelationship), or from what getMboSetRemote of a subclass hands in. The
 * creator of a bean (the control that instantiates a datasrc) makes it with its no-argument
 * constructor, then calls setId, setMboName, setParent, setRelationship and setOrderBy as the
 * presentation names them, and finally setupBean(WebClientSession). The bean initializes itself
 * (initialize()) when its set is first made.
 */
public class DataBean extends WebClientBean
{
	// table state flags, kept for the table bound to this bean
	static final long TABLE_CHANGED = 2048L;
	static final long TABLE_ALLSELECTED = 4096L;
	static final long TABLE_SUBSELECT = 8L;

	protected String id = null;
	protected AppInstance app = null;
	protected DataBean parent = null;
	protected String mboName = null;
	protected String parentRelationship = null;
	protected MboSetRemote mboSetRemote = null;
	protected WebClientEvent creatingEvent = null;
	// the control that made the bean
	protected ControlInstance creator = null;
	// when set, the rows of a set handed in are read at once when the set is taken
	protected boolean fetchData = false;

	// the parent's record that a related set was taken from
	private MboRemote ownerMbo = null;
	private boolean initialized = false;
	private String orderBy = null;
	// query by example values, by name
	final Map<String, String> qbe = new LinkedHashMap<String, String>();
	// the query by example values that clearing the query puts back (saveCurrentQbeSettings)
	private Map<String, String> savedQbe = null;
	// whether the bean's values have been given to the set
	private boolean qbeApplied = false;
	private boolean qbeExactMatch = false;
	private boolean qbeCaseSensitive = false;
	// query by example values that the bean starts with and that resetQbe goes back to
	private final Map<String, String> defaultQbe = new LinkedHashMap<String, String>();
	// how deep the making of the set is asked for the set again
	private int makingSet = 0;
	private final Map<String, String> defaults = new HashMap<String, String>();
	private final Map<String, BitFlag> attributes = new HashMap<String, BitFlag>();
	private final Set<String> conditionallyRequired = new HashSet<String>();
	private final Map<String, Map<Integer, HashMap<String, String>>> conditionalProperties = new HashMap<String, Map<Integer, HashMap<String, String>>>();
	protected final BitFlag tableStateFlags = new BitFlag();
	// the first row of the table's page
	protected int startrow = 0;
	// the row last made current through the bean
	protected int currentRow = -1;
	// the table keeps its current row selected (table state flag 64)
	protected boolean alwaysSelected = false;
	// an electronic signature was just given for the event being handled
	protected boolean esigvalidated = false;
	private int pageRowCount = 20;
	private final List<DataBeanListener> listeners = new ArrayList<DataBeanListener>();
	// beans whose related sets hang under this bean's current record
	private final List<DataBean> children = new ArrayList<DataBean>();
	private final List<BoundComponentInstance> boundComponents = new ArrayList<BoundComponentInstance>();
	// the controls bound to the bean, by control id, with the attributes they show
	protected Map<String, BoundControl> boundInputs = new LinkedHashMap<String, BoundControl>();
	protected int dialogReferences = 0;
	/** QBE values that a bean keeps for itself instead of handing them to its set */
	protected java.util.Hashtable<String, String> qbeAttributes = new java.util.Hashtable<String, String>();
	/** set once the bean's set was reset beneath it, so that its rows are read again */
	protected boolean resetRemote = false;
	// the values of the current record as a subclass kept them
	protected MboData currentRecordData = null;
	// set while a table's data is read for the bean
	protected boolean hasTableData = false;
	private boolean asyncLock = false;
	private WebClientEvent lastEventHandled = null;
	private int warningsReported = 0;
	private String currentQueryName = "";
	private String currentQueryDescription = "";
	private String queryNameBeforeReviseAction = null;
	private ComponentInstance returnComponent = null;
	private String returnAttribute = null;
	private String returnComponentId = null;

	public void setId(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return id;
	}

	/**
	 * The object of the bean's records: the one it was given, else that of its set.
	 */
	public String getMboName() throws MXException, RemoteException
	{
		if (mboName != null)
		{
			return mboName;
		}
		MboSetRemote set = getMboSet();
		return set == null ? null : set.getName();
	}

	public void setMboName(String mboName)
	{
		// Blank names are stored as null, which getMboSetRemote takes to mean absent.
		this.mboName = isNull(mboName) ? null : mboName;
	}

	public void setParent(DataBean parent)
	{
		this.parent = parent;
	}

	public DataBean getParent()
	{
		return parent;
	}

	public void setRelationship(String relationship)
	{
		this.parentRelationship = isNull(relationship) ? null : relationship;
	}

	/**
	 * The order that a reset of the bean goes back to.
	 */
	public void setDefaultOrderBy(String orderBy)
	{
		setOrderBy(orderBy);
	}

	public void setOrderBy(String orderBy)
	{
		this.orderBy = isNull(orderBy) ? null : orderBy;
		if (mboSetRemote != null)
		{
			try
			{
				// A set already made takes the order now. An error is only printed, and the new
				// order is kept for the next set.
				mboSetRemote.setOrderBy(this.orderBy);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Binds the bean to the user's session and to the application of the control that makes it
	 * (the session's current event handler), else the current application; the event being
	 * handled is the one that created the bean.
	 */
	public void setupBean(WebClientSession wcs)
	{
		clientSession = wcs;
		sessionContext = wcs.getAdaptorInstance();
		creatingEvent = wcs.getCurrentEvent();
		creator = wcs.getCurrentEventHandler();
		if (creator instanceof AppInstance)
		{
			app = (AppInstance) creator;
		}
		else if (creator != null)
		{
			try
			{
				PageInstance page = creator.getPage();
				// A page that is itself the application is taken directly.
				app = page instanceof AppInstance ? (AppInstance) page : page.getAppInstance();
			}
			catch (RuntimeException e)
			{
				// not placed on a page yet
			}
		}
		if (app == null)
		{
			// This is the fallback when the creator is missing, is on no page yet, or its page has
			// no application.
			app = wcs.getCurrentApp();
		}
	}

	/**
	 * Binds the bean to the session of the context; subclasses that prepare themselves from the
	 * context override this.
	 */
	public void setupBean(SessionContext sc)
	{
		setupBean(sc.getMasterInstance());
	}

	public MXSession getMXSession()
	{
		return clientSession.getMXSession();
	}

	/**
	 * Makes the bean's set, or returns the one it already has: a related set of the parent's
	 * current record, or a new set of the object named by mboname.
	 */
	protected MboSetRemote getMboSetRemote() throws MXException, RemoteException
	{
		if (mboSetRemote != null)
		{
			return mboSetRemote;
		}
		MboSetRemote set = null;
		if (parentRelationship != null && parent != null)
		{
			MboRemote owner = parent.getMbo();
			// ownerMbo is kept, null included, before the zombie stands in for it. When the parent
			// later gets a record, getMboSet sees a different owner and takes the set again.
			ownerMbo = owner;
			// The bean registers with the parent at most once, even when no set results below, so
			// that the parent's moves reach it.
			if (!parent.children.contains(this))
			{
				parent.children.add(this);
			}
			if (owner == null)
			{
				// no parent record: the related set is made of the zombie, so it stays empty
				owner = parent.getZombie();
				if (owner == null)
				{
					return null;
				}
			}
			set = owner.getMboSet(parentRelationship);
		}
		else if (mboName != null)
		{
			set = MXServer.getMXServer().getMboSet(mboName, clientSession.getUserInfo());
			if (app != null)
			{
				// the application's name as MAXAPPS and its options hold it
				set.setApp(app.getId().toUpperCase());
			}
		}
		else if (parent != null)
		{
			set = parent.getMboSet();
		}
		if (set != null && orderBy != null)
		{
			set.setOrderBy(orderBy);
		}
		return set;
	}

	/**
	 * The bean's set, made the first time; a related set follows its parent's current record.
	 */
	public MboSetRemote getMboSet() throws MXException, RemoteException
	{
		// ownerMbo is the parent's record, compared by identity, as it was when the set was taken.
		// A different record, or null where there was one, drops the set and puts the page back on
		// its first row before a new set is made below.
		if (mboSetRemote != null && parentRelationship != null && parent != null && parent.getMbo() != ownerMbo)
		{
			// the parent moved to another record, so the related set is taken again
			mboSetRemote = null;
			startrow = 0;
			fireStructureChangedEvent();
		}
		if (mboSetRemote == null)
		{
			// The counter is raised before getMboSetRemote runs, so a call nested once (counter at
			// 1) still tries to make the set, and only a call nested two deep gets null. A
			// subclass whose making asks for the set once more therefore gets a second attempt,
			// not null.
			if (makingSet > 1)
			{
				// asked again while the set is being made, by a making that asks for it again
				// itself: there is no set yet
				return null;
			}
			makingSet++;
			try
			{
				mboSetRemote = getMboSetRemote();
			}
			finally
			{
				makingSet--;
			}
			if (mboSetRemote != null && parentRelationship != null && parent != null)
			{
				// a subclass that makes the related set itself follows the parent's record too
				ownerMbo = parent.getMbo();
			}
			// fetchData makes the first set taken read its rows once through count. The flag is
			// then cleared, so later sets are not read this way.
			if (mboSetRemote != null && fetchData)
			{
				mboSetRemote.count();
				fetchData = false;
			}
			// initialized is never cleared, not even by resetDataBean, so initialize runs once in
			// the bean's life and not once for each set it takes.
			if (mboSetRemote != null && !initialized)
			{
				initialized = true;
				// The copy shows what initialize did to the values. There is a reset when values
				// are present afterwards or when initialize removed some. With no values before
				// and after, there is no reset and the set keeps its first reading.
				Map<String, String> qbeBefore = new LinkedHashMap<String, String>(qbe);
				initialize();
				// query by example values that the bean gave as it was prepared apply at once
				if (!qbe.isEmpty() || !qbe.equals(qbeBefore))
				{
					reset();
				}
			}
			else if (mboSetRemote != null && mboSetRemote.getMbo() == null)
			{
				// a set taken again starts on its first record
				mboSetRemote.moveFirst();
			}
		}
		return mboSetRemote;
	}

	/**
	 * Runs once, when the bean's set has been made; subclasses prepare the bean here.
	 */
	protected void initialize() throws MXException, RemoteException
	{
		if (mboSetRemote != null && mboSetRemote.getMbo() == null)
		{
			mboSetRemote.moveFirst();
		}
	}

	public boolean hasMboSetRemote()
	{
		return mboSetRemote != null;
	}

	// the set, or null when it cannot be made
	private MboSetRemote set()
	{
		try
		{
			return getMboSet();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public MboRemote getMbo() throws RemoteException
	{
		return current();
	}

	/**
	 * The current record or, with none, the set's zombie (an empty record that answers questions
	 * about the object).
	 */
	public MboRemote getMboOrZombie() throws MXException, RemoteException
	{
		MboRemote mbo = current();
		if (mbo == null && set() != null)
		{
			mbo = set().getZombie();
		}
		return mbo;
	}

	// the current record, or null
	private MboRemote current()
	{
		MboSetRemote set = set();
		if (set == null)
		{
			return null;
		}
		try
		{
			return set.getMbo();
		}
		catch (RemoteException e)
		{
			return null;
		}
	}

	public MboRemote getMbo(int row) throws MXException, RemoteException
	{
		MboSetRemote set = getMboSet();
		return set == null ? null : set.getMbo(row);
	}

	/**
	 * The record that stands outside the set, for defaults, queries and attribute descriptions.
	 */
	public MboRemote getZombie()
	{
		MboSetRemote set = set();
		try
		{
			return set == null ? null : set.getZombie();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Makes the record with the unique id current, reading the set's rows until it is found.
	 */
	public MboRemote getMboForUniqueId(long uniqueId) throws MXException, RemoteException
	{
		MboSetRemote set = getMboSet();
		if (set == null)
		{
			return null;
		}
		MboRemote mbo;
		// Rows are read in order up to the match. With no match, every row of the set is read.
		for (int i = 0; (mbo = set.getMbo(i)) != null; i++)
		{
			if (mbo.getUniqueIDValue() == uniqueId)
			{
				setCurrentRow(i);
				return mbo;
			}
		}
		return null;
	}

	/**
	 * Moves to the next record.
	 */
	public void next() throws MXException, RemoteException
	{
		setCurrentRow(getCurrentRow() + 1);
	}

	/**
	 * Takes the current record out of the set at once, so that it is not saved (a new record) or
	 * is deleted from the database with the set.
	 */
	public void deleteAndRemove() throws MXException, RemoteException
	{
		MboRemote mbo = getMbo();
		if (mbo != null)
		{
			getMboSet().deleteAndRemove(mbo, 0L);
			tableStateFlags.setFlag(TABLE_CHANGED, true);
		}
	}

	/**
	 * Names the application whose security and queries the set follows.
	 */
	public void setApp(String appName) throws MXException, RemoteException
	{
		MboSetRemote set = getMboSet();
		if (set != null)
		{
			set.setApp(appName);
		}
	}

	/**
	 * Limits the set to the where clause of the application, beside the query of the user.
	 */
	/**
	 * The control that made the bean (for an application's bean, its presentation).
	 */
	public ControlInstance getCreator()
	{
		return creator;
	}

	/**
	 * The user's query of the bean's set (query by example and where clauses), as a where clause.
	 */
	public String getUserAndQbeWhere() throws MXException, RemoteException
	{
		MboSetRemote set = getMboSet();
		return set == null ? "" : set.getUserAndQbeWhere();
	}

	public void setAppWhere(String where) throws MXException, RemoteException
	{
		MboSetRemote set = getMboSet();
		if (set != null)
		{
			set.setAppWhere(where);
		}
	}

	/**
	 * Marks the current record to be deleted when the set is saved.
	 */
	public void delete() throws MXException, RemoteException
	{
		MboRemote mbo = getMbo();
		if (mbo != null)
		{
			mbo.delete();
		}
	}

	/**
	 * Marks the row's record to be deleted when the set is saved.
	 */
	public void delete(int row) throws MXException, RemoteException
	{
		MboRemote mbo = getMbo(row);
		if (mbo != null)
		{
			mbo.delete();
			tableStateFlags.setFlag(TABLE_CHANGED, true);
			fireDataChangedEvent();
		}
	}

	public void undelete(int row) throws MXException, RemoteException
	{
		MboRemote mbo = getMbo(row);
		if (mbo != null)
		{
			mbo.undelete();
			tableStateFlags.setFlag(TABLE_CHANGED, true);
			fireDataChangedEvent();
		}
	}

	public int getCurrentRow()
	{
		// This reads the field and not getMboSet, so asking for the current row never makes the
		// set. It gives -1 until the set exists.
		if (mboSetRemote == null)
		{
			return -1;
		}
		try
		{
			return set().getCurrentPosition();
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	/**
	 * Makes the row current; the page of a table moves so that it shows the row.
	 */
	public void setCurrentRow(int row) throws MXException, RemoteException
	{
		moveTo(row);
	}

	/**
	 * Keeps the values of the record that became current, as shown when it did.
	 */
	protected void setCurrentRecordData(MboRemote mbo) throws MXException, RemoteException
	{
		// Only the attributes bound controls show are read from the record.
		currentRecordData = mbo == null ? null : mbo.getMboData(getAttributes());
	}

	/**
	 * Makes the row current; false where the set has no such row.
	 */
	protected synchronized boolean moveTo(int row) throws MXException, RemoteException
	{
		MboSetRemote set = getMboSet();
		// The set answers null for a row it does not have. In that case nothing changes:
		// currentRow, the page and the children stay as they were.
		if (set == null || set.moveTo(row) == null)
		{
			return false;
		}
		currentRow = row;
		setCurrentRecordData(set.getMbo(row));
		if (row < startrow || row >= startrow + pageRowCount)
		{
			// Worked example: with pageRowCount 20, making row 45 current sets startrow to 40, and
			// the page shows rows 40 to 59. A row already on the page leaves startrow alone.
			// pageRowCount is never 0 or below (setPageRowCount ignores such values), so the
			// division cannot divide by zero.
			startrow = (row / pageRowCount) * pageRowCount;
		}
		tableStateFlags.setFlag(TABLE_CHANGED, true);
		fireDataChangedEvent();
		// This runs after the new record is current, so that the children compare their owner with
		// it.
		notifyChildren();
		return true;
	}

	/**
	 * The records of this bean changed: the beans below it take their sets again from the record
	 * it shows (without reading this bean's set, which may be in the making), and its parent bean
	 * is told that the records below its current record changed.
	 */
	public void fireChildChangedEvent()
	{
		// Unlike notifyChildren, this drops every child that has a set, whatever its owner, and
		// goes only one level down. The list is copied because the listeners told below may change
		// the children.
		for (DataBean child : new ArrayList<DataBean>(children))
		{
			if (child.mboSetRemote != null)
			{
				child.mboSetRemote = null;
				child.startrow = 0;
				child.tableStateFlags.setFlag(TABLE_CHANGED, true);
				child.fireStructureChangedEvent();
			}
		}
		if (parent != null)
		{
			parent.tableStateFlags.setFlag(TABLE_CHANGED, true);
			parent.fireDataChangedEvent();
		}
	}

	/**
	 * The related sets of the beans below are taken again from the new current record.
	 */
	private void notifyChildren()
	{
		for (DataBean child : new ArrayList<DataBean>(children))
		{
			// Only children whose owner differs from the new current record are dropped, and their
			// own children are checked in turn. A move to the same record leaves them alone.
			if (child.mboSetRemote != null && child.ownerMbo != current())
			{
				child.mboSetRemote = null;
				child.startrow = 0;
				child.tableStateFlags.setFlag(TABLE_CHANGED, true);
				child.fireStructureChangedEvent();
				child.notifyChildren();
			}
		}
	}

	public int count() throws MXException, RemoteException
	{
		MboSetRemote set = getMboSet();
		return set == null ? 0 : set.count();
	}

	/**
	 * Whether the set has no records; a set that cannot be read has none.
	 */
	public boolean isEmpty() throws MXException, RemoteException
	{
		// A set that cannot be read counts as empty.
		return !hasRow(0);
	}

	public boolean hasRow(int row)
	{
		try
		{
			return getMbo(row) != null;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public boolean isRowDeleted(int row)
	{
		try
		{
			MboRemote mbo = getMbo(row);
			return mbo != null && mbo.toBeDeleted();
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Whether the current record has changes not yet saved.
	 */
	public boolean isModifiedRow() throws MXException
	{
		try
		{
			MboRemote mbo = getMbo();
			return mbo != null && mbo.isModified();
		}
		catch (RemoteException e)
		{
			handleRemoteException(e);
			return false;
		}
	}

	public boolean toBeSaved() throws MXException
	{
		try
		{
			return mboSetRemote != null && mboSetRemote.toBeSaved();
		}
		catch (RemoteException e)
		{
			handleRemoteException(e);
			return false;
		}
	}

	//------------------------------------------------------------ values

	public String getString(String attribute)
	{
		return getString(getCurrentRow(), attribute);
	}

	/**
	 * A yes/no value of the current record; false where there is none.
	 */
	public boolean getBoolean(String attribute) throws MXException
	{
		try
		{
			MboRemote mbo = getMbo();
			return mbo != null && mbo.getBoolean(attribute);
		}
		catch (RemoteException e)
		{
			handleRemoteException(e);
			return false;
		}
	}

	/**
	 * Asks whether to save pending changes before the user leaves the record: with no answer yet
	 * (and something to save that the user may save) the question is raised; Yes saves, Cancel
	 * drops the changes, No keeps the user where he is (false).
	 */
	public boolean saveYesNoCheck() throws MXException
	{
		int msgRet = clientSession.getCurrentEvent().getMessageReturn();
		try
		{
			// A negative return means no answer yet. A return of 8 saves, 16 reads the set again
			// and sets resetRemote, and any other value returns false with nothing changed.
			if (msgRet < 0)
			{
				// Without save access or pending changes no question is raised, and the method
				// returns true with nothing done.
				if (app.hasSaveAccess() && toBeSaved())
					throw new psdi.util.MXApplicationYesNoCancelException("savecontinueid", "jspmessages", "savecontinue");
			}
			else if (msgRet == 8)
				save();
			else if (msgRet != 16)
				return false;
			else
			{
				reset();
				resetRemote = true;
			}
		}
		catch (RemoteException e)
		{
			handleRemoteException(e);
		}
		return true;
	}

	public String getString(int row, String attribute)
	{
		try
		{
			MboRemote mbo = getMbo(row);
			if (mbo == null)
			{
				return "";
			}
			String value = mbo.getString(attribute);
			return value == null ? "" : value;
		}
		catch (Exception e)
		{
			return "";
		}
	}

	public Date getDate(String attribute) throws MXException, RemoteException
	{
		MboRemote mbo = getMbo();
		return mbo == null ? null : mbo.getDate(attribute);
	}

	public MboValueData getMboValueData(String attribute) throws MXException, RemoteException
	{
		return getMboValueData(getCurrentRow(), attribute);
	}

	public MboValueData getMboValueData(int row, String attribute) throws MXException, RemoteException
	{
		MboRemote mbo = getMbo(row);
		return mbo == null ? null : mbo.getMboValueData(attribute);
	}

	public MboValueData getZombieMboValueData(String attribute) throws MXException, RemoteException
	{
		MboRemote zombie = getZombie();
		return zombie == null ? null : zombie.getMboValueData(attribute);
	}

	public MboValueInfoStatic getMboValueInfo(String attribute) throws MXException, RemoteException
	{
		MboSetRemote set = getMboSet();
		return set == null ? null : set.getMboValueInfoStatic(attribute);
	}

	public String getTitle(String attribute) throws MXException, RemoteException
	{
		MboValueInfoStatic info = getMboValueInfo(attribute);
		return info == null ? attribute : info.getTitle();
	}

	/**
	 * Whether the attribute is one of the set's object.
	 */
	public boolean isAttribute(String attribute)
	{
		try
		{
			return getMboValueInfo(attribute) != null;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Registers an attribute that a control shows; flag 32 marks one shown on each table row.
	 */
	public void addAttribute(String attribute, BitFlag flags)
	{
		// Keys are in upper case, so "status" and "STATUS" are the same attribute.
		BitFlag known = attributes.get(attribute.toUpperCase());
		if (known == null)
		{
			// A copy is kept, so that later changes to the caller's flags do not reach it. Flags
			// given again are added to the kept ones and never removed.
			attributes.put(attribute.toUpperCase(), (BitFlag) flags.clone());
		}
		else
		{
			known.setFlag(flags.getFlags(), true);
		}
	}

	public boolean isTableAttribute(String attribute)
	{
		BitFlag flags = attributes.get(attribute.toUpperCase());
		return flags != null && flags.isFlagSet(32L);
	}

	public String getDefaultValue(String attribute)
	{
		return defaults.get(attribute.toUpperCase());
	}

	public boolean isMboHidden()
	{
		return isMboHidden(getCurrentRow());
	}

	public boolean isMboHidden(int row)
	{
		try
		{
			MboRemote mbo = getMbo(row);
			return mbo != null && mbo.isFlagSet(MboConstants.HIDDEN);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public boolean isAttributeHidden(String attribute)
	{
		return isAttributeHidden(getCurrentRow(), attribute);
	}

	/**
	 * An attribute is hidden on a hidden record.
	 */
	public boolean isAttributeHidden(int row, String attribute)
	{
		return isMboHidden(row);
	}

	/**
	 * The attribute has been made required by a condition of the presentation.
	 */
	public void madeRequiredConditionally(String attribute)
	{
		conditionallyRequired.add(attribute.toUpperCase());
		MboRemote mbo = current();
		if (mbo != null)
		{
			try
			{
				mbo.setApplicationRequired(attribute, true);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void addConditionalProperties(String sigOption, int mboIndex, HashMap<String, String> properties)
	{
		Map<Integer, HashMap<String, String>> rows = conditionalProperties.get(sigOption);
		if (rows == null)
		{
			rows = new HashMap<Integer, HashMap<String, String>>();
			conditionalProperties.put(sigOption, rows);
		}
		rows.put(Integer.valueOf(mboIndex), properties);
	}

	public void setApplicationError(String attribute, int row, ApplicationError error) throws MXException
	{
		try
		{
			MboRemote mbo = row < 0 ? getMbo() : getMbo(row);
			if (mbo != null)
			{
				mbo.setApplicationError(attribute, error);
			}
		}
		catch (RemoteException e)
		{
			handleRemoteException(e);
		}
	}

	public void setValue(String attribute, String value) throws MXException
	{
		setValue(attribute, value, 0L);
	}

	/**
	 * On a page of default values the current record holds the defaults: the value becomes the
	 * attribute's default.
	 */
	public void setDefaultValue(String attribute, String value) throws MXException
	{
		setValue(attribute, value);
	}

	public void setDefaultValue(String attribute, MboRemote source) throws MXException
	{
		setValue(getCurrentRow(), attribute, source);
	}

	public void setValue(String attribute, MboRemote source) throws MXException
	{
		setValue(getCurrentRow(), attribute, source);
	}

	public void setValue(String attribute, String value, long accessModifier) throws MXException
	{
		setValue(getCurrentRow(), attribute, value, accessModifier);
	}

	/**
	 * Sets the attribute of the row, checked as a user's entry is.
	 */
	public void setValue(int row, String attribute, String value) throws MXException
	{
		setValue(row, attribute, value, 0L);
	}

	/**
	 * Sets the attribute of the row; the set's warnings raised by it stay with the set.
	 */
	public void setValue(int row, String attribute, String value, long accessModifier) throws MXException
	{
		try
		{
			MboRemote mbo = getMbo(row);
			if (mbo == null)
			{
				return;
			}
			mbo.setValue(attribute, value, accessModifier);
			fireDataChangedEvent();
		}
		catch (RemoteException e)
		{
			handleRemoteException(e);
		}
	}

	/**
	 * Sets the attribute of the row to the value of the same attribute of the record chosen.
	 */
	public void setValue(int row, String attribute, MboRemote source) throws MXException
	{
		try
		{
			// Worked example: "asset.location" gives "location". An attribute with no '.' is used
			// whole.
			String name = attribute.substring(attribute.lastIndexOf('.') + 1);
			String value;
			try
			{
				value = source.getString(name);
			}
			catch (MXException e)
			{
				// a record of a table domain holds it in the attribute that the domain's
				// relationship matches with this one, a record of a domain as "value"
				MboRemote mbo = row < 0 ? getZombie() : getMbo(row);
				// Only a record that is an Mbo here can name a list attribute; any other record
				// falls back to "value".
				String listAttribute = mbo instanceof Mbo ? ((Mbo) mbo).getMboValue(name).getListAttribute() : null;
				value = source.getString(listAttribute == null ? "value" : listAttribute);
			}
			setValue(row, attribute, value, 0L);
		}
		catch (RemoteException e)
		{
			handleRemoteException(e);
		}
	}

	/**
	 * Sets the date of the attribute on the current row; the control that gave it is named.
	 */
	public void setDate(String controlId, String attribute, Date value) throws MXException
	{
		try
		{
			MboRemote mbo = getMbo();
			if (mbo != null)
			{
				mbo.setValue(attribute, value);
				fireDataChangedEvent();
			}
		}
		catch (RemoteException e)
		{
			handleRemoteException(e);
		}
	}

	/**
	 * Sets the date of the component's attribute, on its table row or the current row.
	 */
	public void setDate(BoundComponentInstance component, Date date) throws MXException
	{
		int row = componentRow(component, clientSession.getCurrentEvent());
		String attribute = component.getProperty("dataattribute");
		try
		{
			MboRemote mbo = getMbo(row);
			if (mbo == null)
			{
				return;
			}
			String previous = mbo.getString(attribute);
			try
			{
				mbo.setValue(attribute, date);
				fireDataChangedEvent();
			}
			catch (MXApplicationException e)
			{
				// The entered value is read from the record after the failing set, and the
				// previous value before it.
				addSetValueError(component, attribute, e, row, mbo.getString(attribute), previous, clientSession.getCurrentEvent());
			}
		}
		catch (RemoteException e)
		{
			handleRemoteException(e);
		}
	}

	// the row of the bean that a component's value is on
	private int componentRow(ComponentInstance component, WebClientEvent event)
	{
		if (event != null && event.getRow() >= 0)
		{
			return event.getRow();
		}
		if (component.isOnTableRow())
		{
			String rowNum = component.getControl().getRowNum();
			if (!isNull(rowNum))
			{
				try
				{
					// A row number that cannot be parsed falls through to the current row.
					return Integer.parseInt(rowNum);
				}
				catch (NumberFormatException e)
				{
				}
			}
		}
		return getCurrentRow();
	}

	/**
	 * Puts the value a user entered in a component: a query value, a default value, or the value
	 * of the component's attribute on its row. An application error or warning of the set value
	 * becomes an error of the component, so that the user sees it there and may correct it.
	 */
	public void setValueFromComponent(BoundComponentInstance component, WebClientEvent event, String value) throws MXException
	{
		String attribute = component.getProperty("dataattribute");
		if (isNull(attribute))
		{
			return;
		}
		if (component.isQuery())
		{
			setQbe(component.getQbeNameWithPrepend(), value);
			if (component.getControl().getTableControl() != null)
			{
				// a value of a table's filter row filters the table at once
				try
				{
					// This reads the set again with every query value kept, not only this one.
					reset();
				}
				catch (RemoteException e)
				{
					handleRemoteException(e);
				}
			}
			return;
		}
		if (component.isDefault())
		{
			// A default goes into no record now. insert sets it on each new record, keyed in upper
			// case.
			defaults.put(attribute.toUpperCase(), value);
			return;
		}
		int row = componentRow(component, event);
		try
		{
			MboRemote mbo = getMbo(row);
			if (mbo == null)
			{
				return;
			}
			MboSetRemote set = mbo.getThisMboSet();
			String previous = mbo.getString(attribute);
			// The count is taken before the value is set, so that only the warnings this entry
			// raised go to the component.
			int warningsBefore = set.getWarnings().length;
			try
			{
				// through the bean, so that a bean of its own sees the value entered
				setValue(row, attribute, value, 0L);
			}
			catch (MXApplicationException e)
			{
				// An application error ends the entry here. The component keeps the entered and
				// previous values, and warnings are not checked.
				addSetValueError(component, attribute, e, row, value, previous, event);
				return;
			}
			MXApplicationException[] warnings = set.getWarnings();
			if (warnings.length > warningsBefore)
			{
				List<MXException> list = new ArrayList<MXException>();
				for (int i = warningsBefore; i < warnings.length; i++)
				{
					list.add(warnings[i]);
				}
				// Worked example: with 2 warnings before and 3 after, only the third goes to the
				// component. warningsReported becomes 3, so getWarnings does not hand out these
				// warnings again.
				warningsReported = warnings.length;
				SetValueError error = new SetValueError(attribute, list, this, row, getMboSet());
				error.setEnteredValue(value);
				error.setPreviousValue(previous);
				error.setAssociatedEvent(event);
				component.addSetValueError(error);
			}
			component.setChangedFlag();
			fireDataChangedEvent();
		}
		catch (RemoteException e)
		{
			handleRemoteException(e);
		}
	}

	private void addSetValueError(BoundComponentInstance component, String attribute, MXException e, int row, String entered, String previous, WebClientEvent event) throws MXException, RemoteException
	{
		SetValueError error = new SetValueError(attribute, e, this, row, getMboSet());
		error.setEnteredValue(entered);
		error.setPreviousValue(previous);
		error.setAssociatedEvent(event);
		component.addSetValueError(error);
		component.setChangedFlag();
	}

	/**
	 * The "setvalue" event: the value of the event's component.
	 */
	public int setvalue() throws MXException, RemoteException
	{
		WebClientEvent event = clientSession.getCurrentEvent();
		ComponentInstance source = event.getSourceComponentInstance();
		if (source instanceof BoundComponentInstance)
		{
			// the value goes to the bean that the component is bound to
			DataBean bean = source.getDataBean();
			(bean == null ? this : bean).setValueFromComponent((BoundComponentInstance) source, event, event.getValueString());
			return 1;
		}
		return 2;
	}

	/**
	 * The records of the attribute's list that match the value entered, for the row's record.
	 */
	public MboSetRemote smartFill(int row, String attribute, String value, boolean exact) throws MXException, RemoteException
	{
		MboRemote mbo = getMbo(row);
		if (mbo == null)
		{
			return null;
		}
		MboSetRemote list = mbo.getList(attribute);
		if (list == null)
		{
			return null;
		}
		String name = attribute.substring(attribute.lastIndexOf('.') + 1);
		list.setQbeExactMatch(exact);
		// The list's query uses the part of the attribute after the last '.', and reset reads the
		// list with it.
		list.setQbe(name, value);
		list.reset();
		return list;
	}

	/**
	 * The value that the user entered in the component that a lookup returns to.
	 */
	public String getSmartFillValue()
	{
		if (returnComponent instanceof BoundComponentInstance)
		{
			return ((BoundComponentInstance) returnComponent).getString();
		}
		return null;
	}

	public MboSetRemote getList(String attribute) throws MXException, RemoteException
	{
		return getList(getCurrentRow(), attribute);
	}

	public MboSetRemote getList(int row, String attribute) throws MXException, RemoteException
	{
		// A negative row uses the zombie, so a list can be had with no record.
		MboRemote mbo = row < 0 ? getZombie() : getMbo(row);
		return mbo == null ? null : mbo.getList(attribute);
	}

	/**
	 * The value and description of each record of the attribute's list: its attribute of the
	 * same name, or the value of a domain.
	 */
	public String[][] getDataList(int row, String attribute) throws MXException, RemoteException
	{
		MboSetRemote list = getList(row, attribute);
		String name = attribute.substring(attribute.lastIndexOf('.') + 1);
		try
		{
			if (list != null)
			{
				// This probe only checks whether the list has the attribute. Where it does not
				// (MXException), the domain's "value" is used.
				list.getMboValueInfoStatic(name);
			}
		}
		catch (MXException e)
		{
			name = "value";
		}
		return getDataList(row, attribute, name, "description");
	}

	/**
	 * The value and description of each record of the attribute's list.
	 */
	public String[][] getDataList(int row, String attribute, String valueAttribute, String descAttribute) throws MXException, RemoteException
	{
		MboSetRemote list = getList(row, attribute);
		if (list == null)
		{
			// With no list, this returns an empty array rather than null.
			return new String[0][2];
		}
		List<String[]> values = new ArrayList<String[]>();
		MboRemote mbo;
		for (int i = 0; (mbo = list.getMbo(i)) != null; i++)
		{
			values.add(new String[] {mbo.getString(valueAttribute), mbo.getString(descAttribute)});
		}
		return values.toArray(new String[values.size()][]);
	}

	//------------------------------------------------------------ query

	public String getQbe(String name)
	{
		String value = qbe.get(name);
		return value == null ? "" : value;
	}

	/**
	 * Keeps a query by example value; a name of the form control/prepend/attribute queries the
	 * attribute. The set is queried again at the next reset.
	 */
	public void setQbe(String name, String value) throws MXException
	{
		if (isNull(value))
		{
			// A value that is blank or only spaces removes the name, but the set still gets the
			// value as given.
			qbe.remove(name);
		}
		else
		{
			qbe.put(name, value);
		}
		// a set already made takes the value for its next reading, as a reset of the bean does
		if (mboSetRemote != null)
		{
			try
			{
				// The set knows only the part of the name after the last '/'.
				mboSetRemote.setQbe(name.substring(name.lastIndexOf('/') + 1), value);
			}
			catch (RemoteException e)
			{
				handleRemoteException(e);
			}
		}
	}

	/**
	 * Whether the query by example values must match whole, from the next reset on.
	 */
	public void setQbeExactMatch(boolean exact)
	{
		qbeExactMatch = exact;
	}

	/**
	 * Whether the query by example values must match in their case, from the next reset on.
	 */
	public void setQbeCaseSensitive(boolean caseSensitive)
	{
		qbeCaseSensitive = caseSensitive;
	}

	/**
	 * A query by example value that the bean starts with and that resetQbe keeps.
	 */
	public void setDefaultQbe(String name, String value) throws MXException
	{
		if (isNull(value))
		{
			defaultQbe.remove(name);
		}
		else
		{
			defaultQbe.put(name, value);
		}
		// This goes through setQbe so that a set already made gets the value as well.
		setQbe(name, value);
	}

	/**
	 * The values kept by saveCurrentQbeSettings become the bean's query by example again.
	 */
	public void restoreSavedQbeSettings() throws MXException
	{
		resetQbe();
		// With the flag true, the next reset hands the values to the set even when there are none.
		qbeApplied = true;
	}

	public void clearSavedQbeSettings()
	{
		savedQbe = null;
	}

	/**
	 * The records of the attribute's list, for the current record, whose attribute of that name
	 * begins with the value (or contains it, as the list's query by example takes it).
	 */
	public MboSetRemote getMboSetFromSmartFind(String value, String attribute) throws MXException, RemoteException
	{
		return smartFill(getCurrentRow(), attribute, value, false);
	}

	/**
	 * The attribute that the records of the bean are known by to the user: the keyattribute of
	 * the control that made the bean, else the attribute that its lookup returns to, in upper
	 * case; empty where neither is given.
	 */
	public String getKeyAttribute()
	{
		String key = creator == null ? null : creator.getProperty("keyattribute");
		if (isNull(key))
		{
			key = returnAttribute;
		}
		return key == null ? "" : key.toUpperCase();
	}

	/**
	 * Keeps the query by example values now set, which clearing the query puts back; false
	 * forgets those kept.
	 */
	public void saveCurrentQbeSettings(boolean save)
	{
		// This is a copy, so later changes to qbe do not reach the saved values.
		savedQbe = save ? new LinkedHashMap<String, String>(qbe) : null;
	}

	/**
	 * The QBE values of the bean by attribute: those given to its set and those it keeps itself.
	 */
	public java.util.Hashtable<String, String> getQbeAttributes()
	{
		java.util.Hashtable<String, String> all = new java.util.Hashtable<String, String>(qbeAttributes);
		// The values given to the set are put in last, so for the same key they win over those the
		// bean keeps.
		all.putAll(qbe);
		return all;
	}

	/**
	 * Empties every QBE value of the bean.
	 */
	public void clearQbeAttributes()
	{
		qbeAttributes.clear();
		resetQbe();
	}

	public void resetQbe()
	{
		qbe.clear();
		// Saved values come back first. Default values go in last through setQbe, so a default
		// replaces a saved value of the same name. The set is not read again here; the next reset
		// does that.
		if (savedQbe != null)
		{
			qbe.putAll(savedQbe);
		}
		try
		{
			if (mboSetRemote != null)
			{
				mboSetRemote.resetQbe();
				for (Map.Entry<String, String> e : qbe.entrySet())
				{
					mboSetRemote.setQbe(e.getKey().substring(e.getKey().lastIndexOf('/') + 1), e.getValue());
				}
			}
			for (Map.Entry<String, String> e : defaultQbe.entrySet())
			{
				setQbe(e.getKey(), e.getValue());
			}
		}
		catch (MXException | RemoteException e)
		{
			// Errors are only printed, and the bean's values stay changed.
			e.printStackTrace();
		}
	}

	/**
	 * Reads the set again with the query by example values kept.
	 */
	public void reset() throws MXException, RemoteException
	{
		MboSetRemote set = getMboSet();
		if (set == null)
		{
			return;
		}
		// qbeApplied lets one reset after the values were emptied clear the set's query by
		// example. With no values, and none applied before, the set's own query is left as it is.
		// Worked example: with the values {status=APPR} the values are applied and the flag
		// becomes true. After the values are cleared, the next reset empties the set's values and
		// the flag becomes false, and a reset after that skips this block.
		if (!qbe.isEmpty() || qbeApplied)
		{
			qbeApplied = !qbe.isEmpty();
			set.resetQbe();
			set.setQbeExactMatch(qbeExactMatch);
			set.setQbeCaseSensitive(qbeCaseSensitive);
			for (Map.Entry<String, String> e : qbe.entrySet())
			{
				// Worked example: the key "ctl/prep/status" gives "status". A key with no '/' is
				// used whole.
				String name = e.getKey().substring(e.getKey().lastIndexOf('/') + 1);
				set.setQbe(name, e.getValue());
			}
		}
		set.reset();
		set.moveFirst();
		startrow = 0;
		// The set read again may hold other rows, so the all-selected mark is dropped.
		tableStateFlags.setFlag(TABLE_ALLSELECTED, false);
		tableStateFlags.setFlag(TABLE_CHANGED, true);
		fireStructureChangedEvent();
		// This runs after moveFirst, so the children follow the set's first record.
		notifyChildren();
	}

	/**
	 * Makes a stored query of the application (by its clause name) the bean's query.
	 */
	public void useStoredQuery(String clauseName) throws MXException, RemoteException
	{
		Map<String, Map<String, String>> queries = app.getAppQueryOptions();
		Map<String, String> query = queries == null ? null : queries.get(clauseName);
		if (query == null)
		{
			throw new MXApplicationException("system", "noquery", new Object[] {clauseName});
		}
		MboSetRemote set = getMboSet();
		set.setWhere(query.get("CLAUSE"));
		// The values are cleared before reset, so that only the stored clause limits the set.
		qbe.clear();
		reset();
		// The name is set before the description, because setCurrentQueryName empties the
		// description.
		setCurrentQueryName(clauseName);
		setCurrentQueryDescription(query.get("DESCRIPTION"));
	}

	/**
	 * Makes the stored query of that clause name the bean's query.
	 */
	public void useQuery(String clauseName) throws MXException, RemoteException
	{
		useStoredQuery(clauseName);
	}

	public String getCurrentQueryName()
	{
		return currentQueryName;
	}

	public void setCurrentQueryName(String name)
	{
		currentQueryName = name == null ? "" : name;
		// The description is emptied so that it cannot belong to another query.
		currentQueryDescription = "";
	}

	public String getCurrentQueryDescription()
	{
		return currentQueryDescription;
	}

	void setCurrentQueryDescription(String description)
	{
		currentQueryDescription = description == null ? "" : description;
	}

	public void setQueryNameBeforeReviseAction(String name)
	{
		queryNameBeforeReviseAction = name;
	}

	/**
	 * Checks that the current record's clause is a where clause that the application's object
	 * can be queried with.
	 */
	protected void validateClause() throws MXException, RemoteException
	{
		MboRemote query = getMbo();
		DataBean appBean = app.getAppBean();
		if (query == null || appBean == null || appBean.getMboSet() == null)
		{
			return;
		}
		// A separate set is used so that the bean's sets are left untouched. count makes the
		// clause run, and a system error from it becomes invalidwhere.
		MboSetRemote test = MXServer.getMXServer().getMboSet(appBean.getMboSet().getName(), clientSession.getUserInfo());
		test.setWhere(query.getString("clause"));
		try
		{
			test.count();
		}
		catch (MXSystemException e)
		{
			throw new MXApplicationException("system", "invalidwhere", new Object[] {query.getString("clause")}, e);
		}
	}

	//------------------------------------------------------------ records

	/**
	 * A new record at the start of the set, made current, with the default values entered.
	 */
	public void insert() throws MXException, RemoteException
	{
		insert(0);
	}

	/**
	 * A new record, made current, asked for from the table's page that starts at the row given:
	 * the set adds it at its start, so the table goes back to its first page where it shows.
	 */
	public void insert(int row) throws MXException, RemoteException
	{
		MboSetRemote set = getMboSet();
		if (set == null)
		{
			return;
		}
		MboRemote mbo = set.add();
		currentRow = set.getCurrentPosition();
		for (Map.Entry<String, String> e : defaults.entrySet())
		{
			// Default names are in upper case. An error here leaves the new record in the set with
			// only some defaults.
			mbo.setValue(e.getKey(), e.getValue());
		}
		// The page goes back to its start because the set adds the record at its start.
		startrow = 0;
		tableStateFlags.setFlag(TABLE_CHANGED, true);
		fireStructureChangedEvent();
		notifyChildren();
	}

	/**
	 * The rows of the filter: the set read again with the query by example values kept.
	 */
	public int filterrows() throws MXException
	{
		try
		{
			reset();
		}
		catch (RemoteException e)
		{
			handleRemoteException(e);
		}
		return 1;
	}

	/**
	 * The rows sorted by the attribute that the event's value names (with desc, descending);
	 * any other value is let go.
	 */
	public int sortcolumn() throws MXException
	{
		String order = clientSession.getCurrentEvent().getValueString();
		// This accepts one word optionally followed by asc or desc, in any case. "wonum desc"
		// passes; "wonum, status" and "wonum desc;" are ignored. The method returns 1 either way.
		if (isNull(order) || !order.matches("(?i)\\w+( (asc|desc))?"))
		{
			return 1;
		}
		try
		{
			setOrderBy(order);
			reset();
		}
		catch (RemoteException e)
		{
			handleRemoteException(e);
		}
		return 1;
	}

	/**
	 * All the rows again: the query by example values dropped.
	 */
	public int clearfilter() throws MXException
	{
		resetQbe();
		try
		{
			reset();
		}
		catch (RemoteException e)
		{
			handleRemoteException(e);
		}
		return 1;
	}

	/**
	 * Checks the current record as its save would, without saving it.
	 */
	public void validateMbo() throws MXException, RemoteException
	{
		MboRemote mbo = getMbo();
		if (mbo != null)
		{
			mbo.validate();
		}
	}

	public int addrow() throws MXException
	{
		try
		{
			insert();
		}
		catch (RemoteException e)
		{
			handleRemoteException(e);
		}
		return 1;
	}

	/**
	 * Marks the event's row to be deleted, or takes the mark back.
	 */
	public int toggledeleterow() throws MXException
	{
		try
		{
			int row = getRowIndexFromEvent(clientSession.getCurrentEvent());
			MboRemote mbo = getMbo(row);
			if (mbo != null)
			{
				if (mbo.toBeDeleted())
				{
					mbo.undelete();
				}
				else
				{
					mbo.delete();
				}
				tableStateFlags.setFlag(TABLE_CHANGED, true);
				fireDataChangedEvent();
			}
		}
		catch (RemoteException e)
		{
			handleRemoteException(e);
		}
		return 1;
	}

	/**
	 * Saves the set's records, those of its related sets with them.
	 */
	public void save() throws MXException
	{
		try
		{
			MboSetRemote set = getMboSet();
			if (set != null)
			{
				set.save();
			}
			tableStateFlags.setFlag(TABLE_CHANGED, true);
			fireDataChangedEvent();
		}
		catch (RemoteException e)
		{
			handleRemoteException(e);
		}
	}

	protected void validateRow() throws MXException, RemoteException
	{
		validateMbo();
	}

	/**
	 * Checks the current record as saving would.
	 */
	public void validate() throws MXException, RemoteException
	{
		validateRow();
	}

	/**
	 * Deletes the current record and saves the deletion at once.
	 */
	public int instantdelete() throws MXException
	{
		try
		{
			MboRemote mbo = getMbo();
			if (mbo != null)
			{
				mbo.delete();
				// The deletion is saved at once, together with any other pending change in the
				// set.
				getMboSet().save();
			}
			tableStateFlags.setFlag(TABLE_CHANGED, true);
			fireStructureChangedEvent();
		}
		catch (RemoteException e)
		{
			handleRemoteException(e);
		}
		return 1;
	}

	/**
	 * The id of the current record, -1 without one.
	 */
	public long getUniqueIdValue() throws MXException, RemoteException
	{
		MboRemote mbo = getMbo();
		return mbo == null ? -1L : mbo.getUniqueIDValue();
	}

	/**
	 * The attributes that the bean's controls show.
	 */
	public String[] getAttributes()
	{
		return attributes.keySet().toArray(new String[attributes.size()]);
	}

	/**
	 * A bean that another bean's data changed for shows its data again.
	 */
	public void dataChangedEvent(DataBean speaker)
	{
		fireDataChangedEvent();
	}

	/**
	 * The cancel of a dialog, before the dialog closes.
	 */
	public int cancelDialog() throws MXException, RemoteException
	{
		return 1;
	}

	/**
	 * The OK of a dialog: a set of the dialog's own is saved; a related set is saved with its
	 * parent.
	 */
	public int execute() throws MXException, RemoteException
	{
		// A related set, or one without a named object, is not saved here but with its owner's
		// set.
		if (mboSetRemote != null && parentRelationship == null && mboName != null && mboSetRemote.toBeSaved())
		{
			save();
		}
		if (parent != null)
		{
			parent.refreshTable();
		}
		return 1;
	}

	/**
	 * The OK of a dialog whose rows are selected at once (a MultiselectDataBean hands in its set,
	 * the OK's event value BOOKMARK): each selected record goes to the user's bookmarks of the
	 * application.
	 */
	public int BOOKMARK(MboSetRemote set) throws MXException, RemoteException
	{
		BookmarkSetRemote bookmarks = (BookmarkSetRemote) MXServer.getMXServer().getMboSet("BOOKMARK", clientSession.getUserInfo());
		for (Object mbo : set.getSelection())
		{
			bookmarks.addBookmark((MboRemote) mbo, app.getId());
		}
		clientSession.showMessageBox(clientSession.getCurrentEvent(), "system", "savebookmark", null);
		return 1;
	}

	public void addDialogReference()
	{
		dialogReferences++;
	}

	/**
	 * Lets go of the set once no dialog refers to the bean.
	 */
	public void close()
	{
		if (dialogReferences > 0)
		{
			// Each addDialogReference needs its own close. The set is let go only on the close
			// that finds no reference left.
			dialogReferences--;
			return;
		}
		resetDataBean();
		cleanup();
	}

	/**
	 * Lets go of the set; the bean reads it again when used.
	 */
	public void resetDataBean()
	{
		// initialized stays true, so a set taken again moves to its first record instead of
		// running initialize.
		mboSetRemote = null;
		ownerMbo = null;
		currentRow = -1;
		currentRecordData = null;
	}

	/**
	 * Takes the bean off its listeners, components and parent.
	 */
	public void cleanup()
	{
		listeners.clear();
		boundComponents.clear();
		if (parent != null)
		{
			// Only the parent's list changes; the children of this bean still point to it.
			parent.children.remove(this);
		}
	}

	//------------------------------------------------------------ lookups

	public void setReturnComponent(ComponentInstance component)
	{
		returnComponent = component;
	}

	public ComponentInstance getReturnComponent()
	{
		return returnComponent;
	}

	public void setReturnAttribute(String attribute)
	{
		returnAttribute = attribute;
	}

	public void setReturnComponentId(String componentId)
	{
		returnComponentId = componentId;
	}

	/**
	 * The set a lookup of this bean's return attribute shows.
	 */
	public MboSetRemote getRemoteForLookup() throws MXException, RemoteException
	{
		if (returnAttribute == null)
		{
			return null;
		}
		int row = returnComponent == null ? getCurrentRow() : componentRow(returnComponent, null);
		return getList(row, returnAttribute);
	}

	/**
	 * A record chosen in a lookup: its value goes to the return attribute.
	 */
	public int returnLookupValue(MboRemote mbo) throws MXException
	{
		if (mbo == null || returnAttribute == null)
		{
			return 1;
		}
		int row = returnComponent == null ? getCurrentRow() : componentRow(returnComponent, null);
		setValue(row, returnAttribute, mbo);
		refreshReturnComponent();
		return 1;
	}

	/**
	 * The current (or first selected) record of a lookup's set goes to the return attribute.
	 */
	public int returnLookupValue(MboSetRemote set) throws MXException
	{
		try
		{
			Vector<?> selection = set.getSelection();
			// A selection takes precedence over the set's current record. If neither exists,
			// nothing is returned to the attribute.
			MboRemote mbo = selection.isEmpty() ? set.getMbo() : (MboRemote) selection.get(0);
			return returnLookupValue(mbo);
		}
		catch (RemoteException e)
		{
			handleRemoteException(e);
			return 1;
		}
	}

	/**
	 * A value typed by the user goes to the return attribute as it is.
	 */
	public int returnLookupValue(String value) throws MXException
	{
		if (returnAttribute == null)
		{
			return 1;
		}
		int row = returnComponent == null ? getCurrentRow() : componentRow(returnComponent, null);
		if (returnComponent instanceof BoundComponentInstance)
		{
			// The null event makes componentRow go by the component's table row, or else the
			// current row.
			setValueFromComponent((BoundComponentInstance) returnComponent, null, value);
		}
		else
		{
			setValue(row, returnAttribute, value, 0L);
		}
		refreshReturnComponent();
		return 1;
	}

	private void refreshReturnComponent()
	{
		if (returnComponent != null)
		{
			returnComponent.setChangedFlag();
		}
		tableStateFlags.setFlag(TABLE_CHANGED, true);
		fireDataChangedEvent();
	}

	//------------------------------------------------------------ tables

	public BitFlag getTableStateFlags()
	{
		return tableStateFlags;
	}

	/**
	 * Reads the rows of the table's page from the row given; returns how many there are.
	 */
	public synchronized int fetchTableData(int startingRows) throws MXException, RemoteException
	{
		MboSetRemote set = getMboSet();
		int rows = 0;
		// Worked example: with page 20, a start of 40 and 45 rows in the set, this gives 5. A
		// start past the end gives 0.
		while (set != null && rows < pageRowCount && set.getMbo(startingRows + rows) != null)
		{
			rows++;
		}
		return rows;
	}

	/**
	 * Whether the user may call the method of the bean's set: "add" while neither the set nor
	 * the record it hangs under is read only.
	 */
	public boolean checkMethodAccess(String methodName) throws MXException
	{
		try
		{
			MboSetRemote set = getMboSet();
			if (set == null)
			{
				return false;
			}
			if (methodName.equalsIgnoreCase("add"))
			{
				// Only "add" is checked; any other method name is allowed. With no set, nothing
				// is.
				return !set.isFlagSet(MboConstants.READONLY) && (set.getOwner() == null || !set.getOwner().isFlagSet(MboConstants.READONLY));
			}
			return true;
		}
		catch (RemoteException e)
		{
			handleRemoteException(e);
			return false;
		}
	}

	/**
	 * Marks the electronic signature of the event being handled as given.
	 */
	public void setEsigValidated(boolean validated)
	{
		esigvalidated = validated;
	}

	public void setTableFlag(long flag, boolean state)
	{
		tableStateFlags.setFlag(flag, state);
	}

	public boolean isSubSelect()
	{
		return tableStateFlags.isFlagSet(TABLE_SUBSELECT);
	}

	public void setPageRowCount(int rows)
	{
		// Values of zero or below are ignored, which keeps the divisor in moveTo positive.
		if (rows > 0)
		{
			pageRowCount = rows;
		}
	}

	public int getPageStartIndex()
	{
		return startrow;
	}

	public boolean setPageStartIndex(int start)
	{
		// A negative start becomes 0.
		startrow = Math.max(0, start);
		tableStateFlags.setFlag(TABLE_CHANGED, true);
		return true;
	}

	/**
	 * The last row on the page that the table shows.
	 */
	public int getEndRow()
	{
		int end = startrow + pageRowCount - 1;
		try
		{
			int count = count();
			if (end >= count)
			{
				// Worked example: startrow 40, page 20 and count 45 give 44. An empty set gives
				// startrow, not -1. If the count cannot be read, the full page end is kept.
				end = Math.max(startrow, count - 1);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return end;
	}

	/**
	 * Whether the table's page has rows: the page is fetched (fetchTableData) from its start.
	 */
	public boolean hasPageRows()
	{
		try
		{
			return fetchTableData(startrow) > 0;
		}
		catch (MXException e)
		{
			return false;
		}
		catch (RemoteException e)
		{
			return false;
		}
	}

	public boolean isSelected(int row)
	{
		try
		{
			MboRemote mbo = getMbo(row);
			return mbo != null && mbo.isSelected();
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public boolean isTableRowSelected(int row)
	{
		return isSelected(row);
	}

	public void select(int row) throws MXException
	{
		try
		{
			getMboSet().select(row);
			updateAllSelected();
		}
		catch (RemoteException e)
		{
			handleRemoteException(e);
		}
	}

	/**
	 * Selects count rows from the start index on.
	 */
	public void select(int startIndex, int count) throws MXException
	{
		try
		{
			for (int i = startIndex; i < startIndex + count; i++)
			{
				// The set is asked for again on each row, so a moved parent can change it part way
				// through.
				getMboSet().select(i);
			}
			updateAllSelected();
		}
		catch (RemoteException e)
		{
			handleRemoteException(e);
		}
	}

	/**
	 * The selected records of the set.
	 */
	public Vector getSelection() throws MXException
	{
		try
		{
			MboSetRemote set = getMboSet();
			return set == null ? new Vector() : set.getSelection();
		}
		catch (RemoteException e)
		{
			handleRemoteException(e);
			return new Vector();
		}
	}

	/**
	 * Limits the set by a where clause of the user's besides its own.
	 */
	public void setUserWhere(String where) throws MXException, RemoteException
	{
		MboSetRemote set = getMboSet();
		if (set != null)
		{
			set.setUserWhere(where);
		}
	}

	/**
	 * Whether the current record is a new one, not saved yet.
	 */
	public boolean isNewRow()
	{
		try
		{
			MboRemote mbo = getMbo();
			return mbo != null && mbo.toBeAdded();
		}
		catch (RemoteException e)
		{
			return false;
		}
	}

	public void unselect(int row) throws MXException
	{
		try
		{
			getMboSet().unselect(row);
			updateAllSelected();
		}
		catch (RemoteException e)
		{
			handleRemoteException(e);
		}
	}

	private void updateAllSelected() throws MXException, RemoteException
	{
		int count = count();
		// With no rows, the table is never marked as all selected.
		tableStateFlags.setFlag(TABLE_ALLSELECTED, count > 0 && getMboSet().getSelection().size() == count);
		tableStateFlags.setFlag(TABLE_CHANGED, true);
	}

	/**
	 * Selects the event's row, or unselects it when it is selected.
	 */
	public int toggleselectrow() throws MXException, RemoteException
	{
		int row = getRowIndexFromEvent(clientSession.getCurrentEvent());
		if (row < 0)
		{
			// A negative row, or an event with no row, is ignored.
			return 1;
		}
		if (isSelected(row))
		{
			unselect(row);
		}
		else
		{
			select(row);
		}
		return 1;
	}

	/**
	 * The row an event is about: its row, or its value when that is a row number.
	 */
	public int getRowIndexFromEvent(WebClientEvent event)
	{
		if (event == null)
		{
			return getCurrentRow();
		}
		if (event.getRow() >= 0)
		{
			return event.getRow();
		}
		try
		{
			// A value that is not a number gives the current row.
			return Integer.parseInt(event.getValueString());
		}
		catch (NumberFormatException e)
		{
			return getCurrentRow();
		}
	}

	/**
	 * A component shows its attribute through this bean: the attribute becomes one of the bean's
	 * (flag 32 for a component on a table row).
	 */
	public void bindComponent(BoundComponentInstance component)
	{
		if (!boundComponents.contains(component))
		{
			boundComponents.add(component);
		}
		String attribute = component.getProperty("dataattribute");
		if (!isNull(attribute))
		{
			// Flag 32 is added for a component on a table row, and it is combined with any flags
			// the attribute already has.
			addAttribute(attribute, new BitFlag(component.isOnTableRow() ? 32L : 0L));
		}
		if (!isNull(attribute) && component.getControl() != null)
		{
			String controlId = component.getControl().getId();
			BoundControl control = boundInputs.get(controlId);
			if (control == null)
			{
				control = new BoundControl(controlId);
				// One BoundControl is kept for each control id, made the first time.
				boundInputs.put(controlId, control);
			}
			control.addAttribute(attribute, new BitFlag(), null);
		}
	}

	public void unbindComponent(BoundComponentInstance component)
	{
		boundComponents.remove(component);
	}

	public boolean boundToTable()
	{
		for (BoundComponentInstance component : boundComponents)
		{
			if (component.isOnTableRow())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the set again and shows it afresh.
	 */
	public void reloadTable() throws MXException, RemoteException
	{
		reset();
		refreshTable();
	}

	/**
	 * Marks the table and the components bound to the bean to be rendered again.
	 */
	public void refreshTable()
	{
		tableStateFlags.setFlag(TABLE_CHANGED, true);
		fireDataChangedEvent();
	}

	//------------------------------------------------------------ listeners

	public void addListener(DataBeanListener listener)
	{
		if (!listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}

	public void fireDataChangedEvent()
	{
		// Each list is copied, so a component or listener may bind, unbind or register during the
		// loop without disturbing it.
		for (BoundComponentInstance component : new ArrayList<BoundComponentInstance>(boundComponents))
		{
			component.setChangedFlag();
		}
		for (DataBeanListener listener : new ArrayList<DataBeanListener>(listeners))
		{
			listener.dataChangedEvent(this);
		}
		for (DataBean child : new ArrayList<DataBean>(children))
		{
			// This comes after the listeners, so the children see the data as changed and check
			// whether their related set still matches their owner.
			child.followOwner();
		}
	}

	/**
	 * A related set whose record now relates other records (a value its relationship binds
	 * changed) is taken again.
	 */
	private void followOwner()
	{
		try
		{
			// A set that differs, as an object, from the one the owner hands out for the
			// relationship now counts as a change. An owner of null leaves the set in place.
			if (mboSetRemote != null && ownerMbo != null && ownerMbo.getMboSet(parentRelationship) != mboSetRemote)
			{
				mboSetRemote = null;
				startrow = 0;
				fireStructureChangedEvent();
			}
		}
		catch (MXException | RemoteException e)
		{
			// the relationship cannot be read for the record: the set stays
		}
	}

	public void fireStructureChangedEvent()
	{
		fireStructureChangedEvent(this);
	}

	/**
	 * Tells the bean's components and listeners that the structure of the speaker (this bean or
	 * one that depends on it) changed.
	 */
	/**
	 * The data of the speaker changed: this bean's components and listeners are told.
	 */
	public void fireDataChangedEvent(DataBean speaker)
	{
		for (BoundComponentInstance component : new ArrayList<BoundComponentInstance>(boundComponents))
		{
			component.setChangedFlag();
		}
		for (DataBeanListener listener : new ArrayList<DataBeanListener>(listeners))
		{
			listener.dataChangedEvent(speaker);
		}
	}

	public void fireStructureChangedEvent(DataBean speaker)
	{
		for (BoundComponentInstance component : new ArrayList<BoundComponentInstance>(boundComponents))
		{
			component.setChangedFlag();
		}
		for (DataBeanListener listener : new ArrayList<DataBeanListener>(listeners))
		{
			listener.structureChangedEvent(speaker);
		}
	}

	//------------------------------------------------------------ events and errors

	/**
	 * Calls the bean's public method without arguments named by the event's value (by default
	 * "execute"), as the OK of a dialog or a long operation does.
	 */
	public int callMethod(WebClientEvent event) throws MXException, RemoteException, NoSuchMethodException
	{
		return callMethod(event, null, null);
	}

	public int callMethod(WebClientEvent event, Class[] paramTypes, Object[] params) throws MXException, NoSuchMethodException
	{
		String name = event.getValue() instanceof String ? (String) event.getValue() : null;
		if (isNull(name))
		{
			// A missing, blank or non-string event value calls "execute".
			name = "execute";
		}
		Method method;
		try
		{
			// Only public methods are found, inherited ones included. Null paramTypes means the
			// method takes no arguments.
			method = getClass().getMethod(name, paramTypes);
		}
		catch (NoSuchMethodException e)
		{
			// a method of the dialog's arguments (a selected set) that the dialog's bean lacks is
			// the application bean's
			DataBean appBean = app == null ? null : app.getAppBean();
			// The application bean is not asked when it is this bean, which keeps the call from
			// asking itself again.
			if (appBean == null || appBean == this)
				throw e;
			try
			{
				return appBean.callMethod(event, paramTypes, params);
			}
			catch (NoSuchMethodException noAppMethod)
			{
				// neither takes the arguments: the dialog's bean's method without any, which
				// reads its own set
				if (paramTypes == null)
					throw noAppMethod;
				// The retry without arguments can only find a method here, since the first lookup
				// already searched the application bean.
				return callMethod(event, null, null);
			}
		}
		try
		{
			Object ret = method.invoke(this, params);
			// A method that returns no Integer, void included, counts as 1.
			return ret instanceof Integer ? ((Integer) ret).intValue() : 1;
		}
		catch (InvocationTargetException e)
		{
			Throwable t = e.getTargetException();
			if (t instanceof MXException)
			{
				throw (MXException) t;
			}
			if (t instanceof RemoteException)
			{
				// handleRemoteException as defined here always throws. The unknownerror below is
				// reached for a RemoteException only where a subclass returns from it.
				handleRemoteException((RemoteException) t);
			}
			throw new MXApplicationException("system", "unknownerror", t);
		}
		catch (IllegalAccessException e)
		{
			throw new MXApplicationException("system", "unknownerror", e);
		}
	}

	/**
	 * Calls the current record's public method without arguments of that name.
	 */
	public void callRemoteMethod(String methodName) throws MXException, NoSuchMethodException, RemoteException
	{
		MboRemote mbo = getMbo();
		if (mbo == null)
		{
			throw new NoSuchMethodException(methodName);
		}
		// The method must be public and take no arguments on the record's runtime class.
		// NoSuchMethodException goes to the caller.
		Method method = mbo.getClass().getMethod(methodName, (Class[]) null);
		try
		{
			method.invoke(mbo, (Object[]) null);
		}
		catch (InvocationTargetException e)
		{
			Throwable t = e.getTargetException();
			if (t instanceof MXException)
			{
				throw (MXException) t;
			}
			if (t instanceof RemoteException)
			{
				throw (RemoteException) t;
			}
			throw new MXApplicationException("system", "unknownerror", t);
		}
		catch (IllegalAccessException e)
		{
			// A method that cannot be accessed is reported as one that is missing.
			throw new NoSuchMethodException(methodName);
		}
		// This is reached only after the call returned without error.
		tableStateFlags.setFlag(TABLE_CHANGED, true);
		fireDataChangedEvent();
	}

	public void setLastEventHandled(WebClientEvent event)
	{
		lastEventHandled = event;
	}

	public void setAsyncLock(boolean lock)
	{
		asyncLock = lock;
	}

	/**
	 * The warnings of the set not yet handed to the user.
	 */
	public MXException[] getWarnings() throws MXException, RemoteException
	{
		if (mboSetRemote == null)
		{
			return new MXException[0];
		}
		MXApplicationException[] all = mboSetRemote.getWarnings();
		// A set whose warnings shrank brings the count down to its length and gives nothing.
		if (all.length <= warningsReported)
		{
			warningsReported = all.length;
			return new MXException[0];
		}
		// Worked example: with 3 warnings reported and 5 held by the set, warnings 3 and 4 are
		// returned and the count becomes 5.
		MXException[] fresh = new MXException[all.length - warningsReported];
		System.arraycopy(all, warningsReported, fresh, 0, fresh.length);
		warningsReported = all.length;
		return fresh;
	}

	/**
	 * Throws the first error that a component bound to the bean shows for a value entered.
	 */
	public void checkForAppError() throws MXException
	{
		for (BoundComponentInstance component : new ArrayList<BoundComponentInstance>(boundComponents))
		{
			SetValueError error = component.getCurrentError();
			// Only an error of a type above 0 that holds an exception is thrown. The first
			// component in bind order wins.
			if (error != null && error.getErrorType() > 0 && error.getException() != null)
			{
				throw error.getException();
			}
		}
	}

	/**
	 * A dialog that is a signature option of the application opens only for a user who holds it.
	 */
	public void checkESigAuthenticated(String optionName) throws MXException, RemoteException
	{
		try
		{
			if (app != null && app.isSigOption(optionName) && !hasSigOptionAccess(optionName))
			{
				throw new MXAccessException("access", "notauthorized", new Object[] {app.getId(), optionName});
			}
		}
		catch (RemoteException e)
		{
			handleRemoteException(e);
		}
	}

	/**
	 * Whether the user holds the signature option for the current record, or for the
	 * application when there is none.
	 */
	public boolean hasSigOptionAccess(String optionName) throws MXException, RemoteException
	{
		MboRemote mbo = getMbo();
		if (mbo == null)
		{
			return app != null && app.hasSigOptionAccess(optionName);
		}
		try
		{
			// A refusal comes as an MXAccessException and gives false. Any other MXException goes
			// to the caller.
			mbo.sigOptionAccessAuthorized(optionName);
			return true;
		}
		catch (MXAccessException e)
		{
			return false;
		}
	}

	/**
	 * Whether the user holds the signature option for the record of the row.
	 */
	public boolean hasSigOptionAccess(int row, String optionName) throws MXException, RemoteException
	{
		MboRemote mbo = getMbo(row);
		if (mbo == null)
		{
			return app != null && app.hasSigOptionAccess(optionName);
		}
		try
		{
			mbo.sigOptionAccessAuthorized(optionName);
			return true;
		}
		catch (MXAccessException e)
		{
			return false;
		}
	}

	public void handleRemoteException(RemoteException e) throws MXException
	{
		// This always throws, so callers' return statements after it are not reached.
		throw new MXSystemException("system", "remoteexception", e);
	}

	public void handleRequiredFieldException(MXRequiredFieldException e, WebClientEvent event)
	{
		clientSession.showMessageBox(event, e);
	}

	static boolean isNull(String value)
	{
		// A string of only whitespace counts as null.
		return value == null || value.trim().length() == 0;
	}

	//------------------------------------------------------------ rows and records of the beans

	/**
	 * A row of the table chosen: it becomes the current record.
	 */
	public int selectrecord() throws MXException, RemoteException
	{
		int row = getRowIndexFromEvent(clientSession.getCurrentEvent());
		if (row >= 0)
		{
			setCurrentRow(row);
		}
		return 1;
	}

	/**
	 * Saves the set that the record belongs to.
	 */
	public void save(MboRemote mbo) throws MXException
	{
		try
		{
			mbo.getThisMboSet().save();
			tableStateFlags.setFlag(TABLE_CHANGED, true);
			fireDataChangedEvent();
		}
		catch (RemoteException e)
		{
			handleRemoteException(e);
		}
	}

	/**
	 * The rows of the bean that spoke have changed in number or order: the table is drawn again.
	 */
	public void structureChangedEvent(DataBean speaker)
	{
		tableStateFlags.setFlag(TABLE_CHANGED, true);
		fireStructureChangedEvent();
	}
}
