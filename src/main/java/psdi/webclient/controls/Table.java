package psdi.webclient.controls;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.DatasrcInstance;
import psdi.webclient.system.runtime.WebClientRuntime;

/**
 * A table bound to a data bean: shows one page of the bean's rows through its body, with a title
 * row, a filter row, row selection and a details section for the current row. The table's state
 * (expanded, filter open, details open, all selected, render requests) lives in the bean's table
 * state flags, so a bean shared by two tables shows the same state in both.
 */
public class Table extends DatasrcInstance
{
	/** Bean table flags read here: 1 table expanded, 8 select rows open (DataBean.isSubSelect), 32 filter open, 64 details open, 4096 all selected. */
	static final long EXPANDED = 1L, SELECTROWS = 8L, FILTER = 32L, DETAILS = 64L, ALLSELECTED = 4096L;

	/** The bean the table shows; set on initialize. */
	DataBean tableBean = null;

	/** The single data row and its mock row that the body renders once per page row. */
	TableDataRow dataRow = null;
	TableDataRowMock dataRowMock = null;

	/** The details section of this table, when it has one. */
	TableDetails details = null;

	/** Cells holding the row select boxes and the select-all box of the title row. */
	SelectControls rowSelect = new SelectControls();
	SelectControls rowSelectAll = new SelectControls();

	/** Set during render when the filter or details were opened or closed since the last render. */
	boolean tableFilterStateChanged = false;
	boolean tableDetailStateChanged = false;

	private TableBody body = null;
	private TableFilterRow filterRow = null;
	private List columnList = new ArrayList();
	private boolean filterable = true;
	private boolean hideSelectRows = false;
	private boolean hasDetails = false;
	private int filterCount = 0;
	private int oldCurrentRow = -1;
	/**
	 * expandedRow is -1 while no details are open.
	 */
	private int expandedRow = -1;
	private int forcedFocusRow = -1;
	/**
	 * These hold the last filter and details states seen, for change detection.
	 */
	private boolean lastFilterOpen = false;
	private boolean lastDetailsOpen = false;

	/**
	 * A group of controls that are marked changed together.
	 */
	static class SelectControls
	{
		private List<ControlInstance> controls = new ArrayList<ControlInstance>();

		void add(ControlInstance control)
		{
			// A control is added only once, so it is flagged once.
			if (!controls.contains(control))
				controls.add(control);
		}

		public void setChangedFlag()
		{
			for (ControlInstance control : controls)
				control.setChangedFlag();
		}
	}

	/**
	 * Takes the bean from the datasrc and opens the table unless it asks to start collapsed.
	 */
	public void initialize()
	{
		super.initialize();
		tableBean = getDataBean();
		// The table starts expanded unless its property is "false" in any case. The flag lives on
		// the bean.
		if (tableBean != null && !"false".equalsIgnoreCase(getProperty("expanded")))
			tableBean.setTableFlag(EXPANDED, true);
		// These set the baseline, so change checks report only changes made after initialize.
		lastFilterOpen = getFlagValue(FILTER);
		lastDetailsOpen = getFlagValue(DETAILS);
	}

	/**
	 * Returns true when the given table state flag of the bean is set.
	 */
	public boolean getFlagValue(long flag)
	{
		DataBean bean = getDataBean();
		// A table with no bean reads every flag as clear.
		return bean != null && bean.getTableStateFlags().isFlagSet(flag);
	}

	void setBody(TableBody body)
	{
		this.body = body;
	}

	void setFilterable(boolean filterable)
	{
		this.filterable = filterable;
	}

	void setColumnList(List columns)
	{
		columnList = columns;
	}

	/**
	 * Returns the id of the column at the given position, or null when there is none.
	 */
	public String getColumnId(int col)
	{
		// A position out of range gives null instead of throwing.
		if (col < 0 || col >= columnList.size())
			return null;
		return ((ControlInstance) columnList.get(col)).getId();
	}

	void setHideSelectRows(boolean hide)
	{
		hideSelectRows = hide;
	}

	public boolean getHideSelectRows()
	{
		return hideSelectRows;
	}

	void setHasDetails(boolean hasDetails)
	{
		this.hasDetails = hasDetails;
	}

	void setFilterRow(TableFilterRow filterRow)
	{
		this.filterRow = filterRow;
	}

	void increaseFilters()
	{
		filterCount++;
	}

	int getFilterCount()
	{
		return filterCount;
	}

	void addSelectRowControl(ControlInstance cell)
	{
		rowSelect.add(cell);
	}

	void addSelectAllRowControl(ControlInstance cell)
	{
		rowSelectAll.add(cell);
	}

	/**
	 * Shows the select boxes only while select rows are open and not hidden for this table.
	 */
	public void setRowSelectVis()
	{
		boolean visible = !hideSelectRows && tableBean != null && tableBean.isSubSelect();
		setProperty("selectrowsvisible", visible + "");
	}

	/**
	 * Asks the body and every row to be built and drawn again.
	 */
	public void setReRenderFlags()
	{
		DataBean bean = getDataBean();
		if (bean != null)
			bean.setTableFlag(2048L, true);
		setNeedsRender(true);
	}

	public int getCurrentRow()
	{
		DataBean bean = getDataBean();
		return bean == null ? -1 : bean.getCurrentRow();
	}

	public int getOldCurrentRow()
	{
		return oldCurrentRow;
	}

	/**
	 * Makes the given row the bean's current record, remembering the row it replaces.
	 */
	public void setCurrentRow(int row) throws MXException
	{
		DataBean bean = getDataBean();
		// With no bean, or a negative row, the current row is left as it is.
		if (bean == null || row < 0)
			return;
		int current = bean.getCurrentRow();
		try
		{
			bean.setCurrentRow(row);
		}
		catch (RemoteException e)
		{
			bean.handleRemoteException(e);
		}
		// Only a real move records the old row and redraws, so setting the same row keeps
		// oldCurrentRow.
		if (current != row)
		{
			oldCurrentRow = current;
			setNeedsRender(true);
		}
	}

	/**
	 * Moves the focus to the given row; a negative row stands for the current row.
	 */
	public void forceFocusRow(int row)
	{
		// For example, -1 with current row 3 stores "3" in the page.
		forcedFocusRow = row < 0 ? getCurrentRow() : row;
		getPage().put("forcedfocusrow", Integer.toString(forcedFocusRow));
		setNeedsRender(true);
	}

	public void forceFocusRow(String row)
	{
		// An empty string stands for the current row. Non-numeric text throws
		// NumberFormatException.
		forceFocusRow(WebClientRuntime.isNull(row) ? -1 : Integer.parseInt(row));
	}

	/**
	 * Highest error level among the fields bound on the given row's cells; 0 when none.
	 */
	int getErrorLevelForRow(int row)
	{
		DataBean bean = getDataBean();
		if (bean == null || !bean.hasRow(row))
			return 0;
		// A deleted row counts as level 1. A missing row, or no bean, gives 0.
		return bean.isRowDeleted(row) ? 1 : 0;
	}

	public String isExpanded()
	{
		return getFlagValue(EXPANDED) + "";
	}

	public String isFilterOpen()
	{
		// The filter reads as open only when the table is filterable, whatever the bean flag says.
		return (filterable && getFlagValue(FILTER)) + "";
	}

	public String isDetailsExpanded()
	{
		return (hasDetails && getFlagValue(DETAILS)) + "";
	}

	public String isTableSelectRowsOpen()
	{
		return (tableBean != null && tableBean.isSubSelect()) + "";
	}

	public String isTableAllSelected()
	{
		return getFlagValue(ALLSELECTED) + "";
	}

	boolean isListTabRetain()
	{
		// Both conditions must hold: the table shows the results bean, and webclient.retainlisttab
		// is "true" (default "false").
		return tableBean == getPage().getAppInstance().getResultsBean()
			&& "true".equalsIgnoreCase(WebClientRuntime.getWebClientProperty("webclient.retainlisttab", "false"));
	}

	/**
	 * True when the filter row was opened or closed since the last call.
	 */
	boolean wasTableFilterStateChanged()
	{
		boolean open = getFlagValue(FILTER);
		// Each call moves the baseline, so a change is reported once; an immediate second call
		// returns false.
		boolean changed = open != lastFilterOpen;
		lastFilterOpen = open;
		return changed;
	}

	/**
	 * True when the details were opened or closed since the last call.
	 */
	boolean wasTableDetailStateChanged()
	{
		boolean open = getFlagValue(DETAILS);
		boolean changed = open != lastDetailsOpen;
		lastDetailsOpen = open;
		// The details result is also kept in tableDetailStateChanged.
		tableDetailStateChanged = changed;
		return changed;
	}

	void setDetailsExpanded(boolean expanded)
	{
		if (details != null)
			details.setProperty("expanded", expanded + "");
	}

	void setExpandedRow(int row)
	{
		expandedRow = row;
	}

	/**
	 * Opens or closes the details of the current row. With force the state is set to open,
	 * otherwise it is switched; closing always happens when the table has no rows.
	 */
	void toggledetails(boolean force, boolean open)
	{
		DataBean bean = getDataBean();
		if (bean == null)
			return;
		// With force, the given state is used; otherwise the bean flag is switched.
		boolean newState = force ? open : !getFlagValue(DETAILS);
		try
		{
			// An empty bean, or a failure while asking, always closes the details.
			if (bean.isEmpty())
				newState = false;
		}
		catch (Exception e)
		{
			newState = false;
		}
		bean.setTableFlag(DETAILS, newState);
		// expandedRow follows the current row while open and is -1 while closed.
		expandedRow = newState ? bean.getCurrentRow() : -1;
		setDetailsExpanded(newState);
		setNeedsRender(true);
	}

	/**
	 * Event from the details icon of a row: the clicked row becomes current and the details open,
	 * or close when that row was already open.
	 */
	public int toggledetailstate() throws MXException
	{
		int row = getWebClientSession().getCurrentEvent().getRow();
		// A click on another row opens that row's details. A click on the open row, or with no row
		// (-1), switches the state.
		if (row >= 0 && row != expandedRow)
		{
			setCurrentRow(row);
			toggledetails(true, true);
		}
		else
			toggledetails(false, false);
		return 1;
	}

	/**
	 * Sorts the rows by the column named in the current event's value; a second sort on the same
	 * column turns the order round.
	 */
	void sortColumn() throws MXException
	{
		String colId = getWebClientSession().getCurrentEvent().getValueString();
		if (WebClientRuntime.isNull(colId))
			return;
		ControlInstance col = getPage().getControlInstance(colId);
		if (col == null)
			return;
		String attr = col.getProperty("dataattribute");
		if (WebClientRuntime.isNull(attr))
			return;
		String order = attr.toUpperCase();
		// sortedby holds the last ascending sort. A second click on the same column sorts
		// descending and clears it, so a third click sorts ascending again.
		if (order.equals(getProperty("sortedby")))
		{
			order = order + " desc";
			setProperty("sortedby", "");
		}
		else
			setProperty("sortedby", attr.toUpperCase());
		DataBean bean = getDataBean();
		try
		{
			bean.setOrderBy(order);
			// reset follows setOrderBy, so the rows are read again in the new order.
			bean.reset();
		}
		catch (RemoteException e)
		{
			bean.handleRemoteException(e);
		}
		setReRenderFlags();
	}

	/**
	 * Opens or closes the row select boxes; closing clears the selection.
	 */
	int toggleselectrecords() throws MXException
	{
		DataBean bean = getDataBean();
		boolean open = !bean.isSubSelect();
		bean.setTableFlag(SELECTROWS, open);
		// Closing clears the all-selected flag, so reopening starts with it off.
		if (!open)
			bean.setTableFlag(ALLSELECTED, false);
		setRowSelectVis();
		setReRenderFlags();
		return 1;
	}

	/**
	 * Selects every row of the bean, or none when all are selected.
	 */
	int toggleselectallrows() throws MXException
	{
		DataBean bean = getDataBean();
		// all is the state every row should end in.
		boolean all = !getFlagValue(ALLSELECTED);
		try
		{
			int count = bean.count();
			for (int row = 0; row < count; row++)
			{
				// Only rows not yet in that state are toggled, because toggleselectrow switches a
				// row.
				if (bean.isSelected(row) != all)
				{
					// toggleselectrow acts on the event's row, so the row is set before each
					// toggle. The event keeps the last toggled row afterwards.
					getWebClientSession().getCurrentEvent().setRow(row);
					bean.toggleselectrow();
				}
			}
		}
		catch (RemoteException e)
		{
			bean.handleRemoteException(e);
		}
		// The flag is set even when a remote failure stopped the loop.
		bean.setTableFlag(ALLSELECTED, all);
		// Both groups of select boxes are flagged, so every box shows the new state.
		rowSelect.setChangedFlag();
		rowSelectAll.setChangedFlag();
		setReRenderFlags();
		return 1;
	}

	/**
	 * Event from the filter icon: opens or closes the filter row.
	 */
	public int filterrows()
	{
		DataBean bean = getDataBean();
		// A table that is not filterable never opens its filter, but it is still redrawn.
		if (bean != null && filterable)
			bean.setTableFlag(FILTER, !getFlagValue(FILTER));
		setReRenderFlags();
		return 1;
	}

	/**
	 * Event from the page buttons: shows the next page of rows.
	 */
	public int nextpage() throws MXException
	{
		return scroll(1);
	}

	/**
	 * Event from the page buttons: shows the previous page of rows.
	 */
	public int previouspage() throws MXException
	{
		return scroll(-1);
	}

	private int scroll(int direction) throws MXException
	{
		DataBean bean = getDataBean();
		try
		{
			// The page size comes from the current page; rows 20 to 39 give 20. The body's
			// displayrowsperpage overrides it.
			int pageSize = bean.getEndRow() - bean.getPageStartIndex() + 1;
			if (body != null)
				pageSize = body.getInt("displayrowsperpage", pageSize);
			// With start 20 and size 20, next goes to 40 and previous to 0. Going back past the
			// first row clamps to 0.
			int start = bean.getPageStartIndex() + direction * pageSize;
			if (start < 0)
				start = 0;
			// A start at or past the row count leaves the page unchanged, so next on the last page
			// does nothing. Otherwise the new page's first row becomes current.
			if (start < bean.count())
			{
				bean.setPageStartIndex(start);
				bean.setCurrentRow(start);
			}
		}
		catch (RemoteException e)
		{
			bean.handleRemoteException(e);
		}
		setReRenderFlags();
		return 1;
	}
}
