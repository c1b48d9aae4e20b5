/*
 * Builds the body of a table control. initialize splits the children into column controls and
 * display rules, copies a column's single inner control's properties onto that column, indexes
 * each rule's ranges by rule id, and creates the runtime title, filter, empty, data and mock rows.
 * The amIinitialize flag stops repeat runs, and reInitialize clears it and removes generated rows
 * so the next initialize rebuilds them. setupForSubSelect swaps the page size between the
 * subselect maximum and a saved original; both initialize and toggleselectrecords call it. render
 * returns early unless the body or its table needs redrawing.
 */
package psdi.webclient.controls;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.beans.ResultsBean;
import psdi.webclient.system.controller.BaseInstance;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.PageInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;

/**
 * A <code>TableBody</code> holds the columns, display rules and generated rows of a table.
 * 
 */
public class TableBody extends ControlInstance
	{
	/**
	 * Parent table's data bean, taken in initialize; setupForSubSelect and toggleselectrecords
	 * read it.
	 */
	private DataBean tableBean = null;
	private List displayRules = new ArrayList();
	/**
	 * Maps each display rule's id to that rule's child controls (its ranges); getRangesForRule
	 * returns null for an unknown id.
	 */
	private HashMap<String, List> rangesByRule = new HashMap<String, List>();
	private Table table = null;
	/**
	 * Page size pushed to the bean; the default 5 is replaced by the property or by the subselect
	 * maximum.
	 */
	private int displayrowsperpage = 5;
	private String origDisplayRows = "5";
	private TableDataRowMock tableMockRow = null;
	private TableDataRow tableDataRow = null;
	
	/**
     * Reinitializes the body, removing generated child controls other than columns.
     */
    public void reInitialize()
	{
		// Clearing the flag lets the next initialize run in full instead of returning at once.
		amIinitialize = false;
		for (ListIterator children = getChildren().listIterator(); children.hasNext();)
		{
			ControlInstance child = (ControlInstance) children.next();
			// Columns survive, while the generated title, filter and data rows are dropped for
			// initialize to recreate.
			if (child.isGenerated() && !(child instanceof TableCol))
			{
				// Removing through the iterator avoids a ConcurrentModificationException while
				// walking the live child list.
				children.remove();
				child.cleanup();
			}
		}
		// Broadcast an initialize event to the child controls.
		broadcastEvent(new WebClientEvent("initialize", getId(), null, getWebClientSession()));
	}

    /**
     * Initialize the body control.
     */
    public void initialize()
    {
    	if (amIinitialize)
    	    return;

    	// The flag is set before the try, so an exception caught below still leaves the body
    	// marked initialized until reInitialize.
    	amIinitialize = true;
    	try
    	{
    		// Fresh collections keep rules from an earlier pass from lingering.
    		displayRules = new ArrayList();
    		rangesByRule = new HashMap<String, List>();
    		
    		getWebClientSession().getCurrentApp();
    		boolean designMode = getWebClientSession().getDesignmode();
    		
    		PageInstance page = getPage();

    		table = (Table) this.getParentInstance();
    		table.setBody(this);
    		this.tableBean = table.getDataBean();
    		if (this.getProperty("filterable").equalsIgnoreCase("false"))
    		{
    			table.setFilterable(false);
    		}
    		// The filter row starts expanded when the property is true or the session is in
    		// accessibility mode.
    		boolean filterExpanded = this.getProperty("filterexpanded").equalsIgnoreCase("true") || getWebClientSession().getAccessibilityMode();
    		tableBean.setTableFlag(32L, filterExpanded);
    		
    		// A missing or empty value keeps the current size; a non-numeric value throws
    		// NumberFormatException, which the catch swallows, skipping the rest of initialize.
    		if (this.getProperty("displayrowsperpage") != null && !this.getProperty("displayrowsperpage").equals(""))
    		{
	    		displayrowsperpage = Integer.parseInt(this.getProperty("displayrowsperpage"));
    		}
    		 
	    	// Runs after the page size is read so a subselect can override it or restore the saved
	    	// value.
	    	setupForSubSelect();
    		
    		List tableChildren = getChildren();
    		List columnControls = getColumns(tableChildren);
    		displayRules = getNonColumns(tableChildren);
    		Iterator cols = null;
    		cols = columnControls.iterator();
    		table.setColumnList(columnControls);
    		while (cols.hasNext())
    		{
    			ControlInstance col = (ControlInstance) cols.next();

    			List childList = col.getChildren();
    			// Only a column with exactly one inner control gets that control's properties and
    			// is marked as having internal controls; empty or multi-child columns are left
    			// unchanged.
    			if (childList.size() == 1)
    			{
    				Iterator columnChildren = childList.iterator();
    				ControlInstance columnChildControl = (ControlInstance) columnChildren.next();
    				propagateProperties(columnChildControl, col);
    				((TableCol) col).setInternalControls();
    			}

    			// Each column gets its table reference before its children receive the initialize
    			// event.
    			col.setTableControl(table);
    			col.broadcastEvent(new WebClientEvent("initialize", col.getId(), null, this.getWebClientSession()));
    		}
    		
    		Iterator rules = null;

    		rules = displayRules.iterator();
    		while (rules.hasNext())
		    {
    			ControlInstance rule = (ControlInstance)rules.next();
    			List rangeList = rule.getChildren();
    			// Keyed by rule id, so a duplicate id replaces the earlier rule's ranges.
    			this.rangesByRule.put(rule.getId(), rangeList);
		    }

    		page.createRuntimeControlInstance(getId() + "_title", "tabletitlerow", this);
    		page.createRuntimeControlInstance(getId() + "_filterrow", "tablefilterrow", this);
    		TableRow tableRow = null;
    		// Design mode gets only the title and filter rows; the empty row, data row, mock row
    		// and select toggle are created only at runtime.
    		if (!designMode)
    		{
	    		TableEmptyRow tableEmptyRow = (TableEmptyRow) page.createRuntimeControlInstance(getId() + "_noRows", "tableemptyrow", this);
	    		tableRow = tableEmptyRow;
    		}
    		// Select rows are hidden for any bean other than the application's results bean, or
    		// when hideselectrows is true.
    		table.setHideSelectRows((this.tableBean != getPage().getAppInstance().getResultsBean())
    				|| this.getProperty("hideselectrows").equalsIgnoreCase("true"));

    		if (!designMode)
    		{
				table.dataRow = null;
				int row = 0;
				// A single data row at index 0 is built; setDataRowNum later moves its rownum. The
				// mock row below is created with the same id.
				tableRow = (TableRow) page.createRuntimeControlInstance(getId() + "_row_" + row, "tabledatarow", this);
				this.setProperty("displayrow", row + "");

				tableDataRow = (TableDataRow) tableRow;
				table.dataRow = tableDataRow;
				tableRow.setProperty("rownum", row + "");
				tableRow.setProperty("displayrow", row + "");
				TableDataRowMock tableDataRowMock = (TableDataRowMock) page.createRuntimeControlInstance(getId() + "_row_" + row, "tabledatarowmock", this);
				tableMockRow = tableDataRowMock;
				table.dataRowMock = tableMockRow;
				tableMockRow.setProperty("rownum", row + "");
				tableMockRow.setProperty("displayrow", row + "");

				page.createRuntimeControlInstance(getId() + "_ToggleSelectRows", "tabletoggleselectrows", this);
			
    		}
	    }
	    catch(Exception ex)
	    {
	    	// Any failure ends initialization part-way, leaving only a stack trace.
	    	ex.printStackTrace();
	    }
    }
    
    /**
     * In subselect mode the page size becomes webclient.maxselectrows (default 200), and on first
     * entry the current size is saved and the bean refreshed. Otherwise a saved size is restored,
     * the saved property blanked and the bean refreshed. Example: size 5 and max 200 save "5" and
     * show 200; leaving restores 5 and clears the saved value.
     */
    public void setupForSubSelect()
    {
    	//setup screen for subselect if applicable;
		origDisplayRows = this.getProperty("original_displayrowsperpage");
		if (tableBean.isSubSelect())
		{
			//Prepare screen for subselect if not already done;
			int maxRows = Integer.parseInt(WebClientRuntime.getWebClientProperty("webclient.maxselectrows", "200"));
		    this.setProperty("displayrowsperpage", maxRows+"");
		    if (WebClientRuntime.isNull(origDisplayRows))
		    {
		    	this.setProperty("original_displayrowsperpage", this.displayrowsperpage+"");
		    	this.displayrowsperpage = maxRows;
		    	if (tableBean != null)
		    	{
		    	    tableBean.refreshTable();
		    	}
		    }
		    
		}		
		else //not a subselect: restore the original rows per page if saved
		{
			if (!WebClientRuntime.isNull(origDisplayRows))
			{
				int origRows = Integer.parseInt(origDisplayRows);
				this.setProperty("displayrowsperpage", origDisplayRows);
				this.setProperty("original_displayrowsperpage","");
			    this.displayrowsperpage = origRows;
		    	if (tableBean != null)
		    	{
		    	    tableBean.refreshTable();
		    	}

			}
		}

		// Runs in every case, so the bean always ends up with the final page size.
		tableBean.setTableFlag(2048L, true); 
		tableBean.setPageRowCount(displayrowsperpage);
		table.setRowSelectVis();

    }
    
    /**
     * Keeps the TableCol children in their original order.
     */
    private List getColumns(List allChildren)
    {
	    List<ControlInstance> cols = new ArrayList<ControlInstance>();
	    Iterator children= null;
	    children = allChildren.iterator();
	    while (children.hasNext())
	    {
	        ControlInstance child = (ControlInstance) children.next();
		    if (child instanceof psdi.webclient.controls.TableCol)
		    {
		    	cols.add(child);
		    }
	    }

	    return cols;
    }

    /**
     * Everything that is not a TableCol counts as a display rule.
     */
    private List getNonColumns(List allChildren)
    {
	    List<ControlInstance> controls = new ArrayList<ControlInstance>();
	    Iterator children= null;

	    children = allChildren.iterator();
	    while (children.hasNext())
	    {
	    	ControlInstance child = (ControlInstance) children.next();
	    	if (!(child instanceof psdi.webclient.controls.TableCol))
	    	{
	    		controls.add(child);
	    	}
	    }

	    return controls;
    }
    
    public List getDisplayRules()
	{
		return displayRules;
	}

	public List getRangesForRule(String aRule)
	{
		return rangesByRule.get(aRule);
	}

    /**
     * A non-column target makes the source its property originator. A TableCol instead gets each
     * source property whose key is not "id", whose value is non-empty and which the column's own
     * descriptor also declares.
     */
    void propagateProperties(ControlInstance from, ControlInstance to)
    {
    	if (!(to instanceof TableCol))
    	{
            to.setPropertyOriginator(from);
    	}
    	else
    	{
            try
            {
            	HashMap toProps = to.getDescriptor().getProperties();
            	HashMap fromProps = from.getDescriptor().getProperties();
	    
            	Set keys = fromProps.keySet();
            	Iterator keyIterator = keys.iterator();
            	while (keyIterator.hasNext())
            	{
            		String key = (String) keyIterator.next();
		
            		String prop = from.getProperty(key);
            		if (key != null &&
            			!key.equals("id") &&
		        		!WebClientRuntime.isNull(prop) && 
		        		toProps.get(key) != null)
		        	{
            			to.setProperty(key, prop);
		        	}
            	}
            }catch (Exception ex)
            {
            	ex.printStackTrace();
            }
    	}
    }

    /**
     * @see psdi.webclient.system.controller.ControlInstance#render()
     */
    public int render() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
    {
    	if (getWebClientSession().getDesignmode())
    	{
    		setProperty("label", getLocalizedType());
    	}
    	
    	Table tableControl = (Table) this.getParentInstance();

    	// Returns 1 without rendering only when the session is not in design mode, nothing changed
    	// or asked for a render, none of the listed table flags is set, and neither filter nor
    	// detail state changed.
    	if (!getWebClientSession().getDesignmode() && 
    		!hasChanged() && 
    		!this.needsRender() && 
    		!tableControl.getFlagValue(128) && 
    		!tableControl.getFlagValue(1024)  && 
    		!tableControl.getFlagValue(2048) && 
    		!tableControl.getFlagValue(512) && 
    		!tableControl.getFlagValue(65536) && 
    		!"true".equals(tableControl.getWebClientSession().getCurrentApp().get("designmode")) &&
    		!tableControl.tableFilterStateChanged &&
    		!tableControl.tableDetailStateChanged)
    	{
    		return 1;
    	}
    	// Row-select visibility is recomputed before each real render.
    	table.setRowSelectVis();
        return super.render();
    }

	public void removeChild(ControlInstance child)
	{
		super.removeChild(child);
		// Any removal marks the table for redraw and the body for reinitialization so the
		// generated rows are rebuilt.
		this.getParentInstance().setNeedsRender(true);
		this.setReInitialize(true);
	}

	public void addChild(BaseInstance child, int index)
	{
		super.addChild(child, index);
	}
	
    /*
     * (non-Javadoc)
     * 
     * @see psdi.webclient.system.controller.ControlInstance#canRemove()
     */
    public boolean canRemove()
    {
        // The body itself can never be removed.
        return false;
    }	

    public int toggleselectrecords() throws MXException
    {
    	int ret = table.toggleselectrecords();
		// When the table keeps its list tab and the results bean reports changes, the bean is
		// reset before the page size is recomputed.
		if (table.isListTabRetain() && ((ResultsBean) tableBean).isListTableModified())
		{
			((ResultsBean) tableBean).reset();
		}
    	// The page size is checked again against the bean's current subselect state.
    	setupForSubSelect();
    	return ret;
    }
    
    public void setDataRowNum(int row)
    {
    	// Needs a prior non-design-mode initialize, since tableDataRow is otherwise null; the
    	// field and the property are kept equal.
    	tableDataRow.rowNum = String.valueOf(row);
    	tableDataRow.setProperty("rownum", tableDataRow.rowNum);

    }
    
    public void setMockRowNum(int row)
    {
    	// Same rule for the mock row, which initialize also creates only outside design mode.
    	tableMockRow.rowNum = String.valueOf(row);
    	tableMockRow.setProperty("rownum", tableMockRow.rowNum);

    }
}
