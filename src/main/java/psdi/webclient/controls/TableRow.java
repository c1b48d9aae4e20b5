package psdi.webclient.controls;

import psdi.webclient.system.controller.ComponentInstance;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.PageInstance;

/**
 * Base class for a row in TableBody
 * rownum = -3 for title row
 * rownum >= 0 for data rows
 */
abstract public class TableRow extends ControlInstance {

    /**
     * The tablebody table control
     *
     */
    TableBody tableBodyControl = null;

    /**
     * Associated table control
     *
     */
    Table tableControl = null;

    /**
     * Associated DataBean
     *
     */
    psdi.webclient.system.beans.DataBean tableBean = null;

    /**
     * Is entire table readonly
     *
     */
    boolean tableReadOnly = false;

    /**
     * Number of columns in this tablerow
     *
     */
    int colCount = 0;

    /**
     * type for inner control in TableRow
     *
     */
    String innerControlType = "table-textbox";

    /**
     * Iterator for this row's columns
     *
     */
    java.util.Iterator cols = null;

    /**
     * User interface row number
     *
     */
    String rowNum = "-5";

    /**
     * Associated page
     *
     */
    PageInstance page = null;

    /**
     * The inner control for this cell
     *
     */
    ControlInstance innerControl = null;

    /**
     * Used to toggle select all rows. Rownum = -4.
     *
     */
    public static final int TOGGLESELECTROW = -4;

    /**
     * TitleRow. Rownum = -3.
     *
     */
    public static final int TITLEROW = -3;

    /**
     * FilterRow. Rownum = -2.
     *
     */
    public static final int FILTERROW = -2;

    /**
     * ColsRow. Rownum = -1.
     *
     */
    public static final int NOCOLUMNS = -1;

    /**
     * DataRow. Rownum = 0.
     *
     */
    public static final int DATAROW = 0;

    /**
     * Save of the mxevent property from component instance
     *
     */
    String columnEvent = "";

    /**
     * Save of the eventvalue property of the column
     *
     */
    String eventValue = "";

    /**
     * The name of the image to use.
     *
     */
    String imageName = "";

    /**
     * Title of the image.
     *
     */
    String imageTitle = "";

    /**
     * Data type of the column
     *
     */
    int dataType = 0;

    /**
     * New id for the tablecell and childs
     *
     */
    String newId = "";

    /**
     * Can column be sorted
     *
     */
    boolean sortable = false;

    /**
     * Column type
     *
     */
    String colType = null;

    /**
     * Column number
     *
     */
    int columnNum = 0;

    /**
     * Table cell
     *
     */
    ControlInstance tableCell = null;

    /**
     * The heights of rows
     *
     */
    final int ROW_HEIGHT = 19;    // in px

    /**
     * Initialize the tablerow
     * For each column a table cell is created which contains the inner control of the column
     */
    @Override
    public void initialize()
    {
        // don't want to process this more than once
        if (amIinitialize)
        {
            // A second call returns at once, so cells are never created twice for the same row.
            return;
        }

        // Set before any work so that initialize calls reached through child events find the row
        // already marked.
        amIinitialize = true;

        page = getPage();

        // Assumes the parent is a TableBody whose parent is a Table; any other nesting fails with
        // a ClassCastException.
        tableBodyControl = (TableBody) getParentInstance();
        tableControl = (Table) tableBodyControl.getParentInstance();
        tableBean = tableControl.getDataBean();
        // The table counts as read-only when its inputmode is readonly or when its bean is the
        // current app's results bean.
        tableReadOnly = tableControl.getProperty("inputmode").equalsIgnoreCase("readonly");
        tableReadOnly = tableReadOnly || tableBean == getWebClientSession().getCurrentApp().getResultsBean();

        // Only TableCol children of the body become columns; other children are skipped and are
        // not counted in colCount.
        java.util.List<psdi.webclient.system.controller.BaseInstance> childContols = tableBodyControl.getChildren();

        java.util.ArrayList<TableCol> tableCols = new java.util.ArrayList<TableCol>();

        for (psdi.webclient.system.controller.BaseInstance child : childContols)
        {
            if (child instanceof TableCol)
            {
                tableCols.add((TableCol)child);
            }
        }


        // Number of columns
        colCount = tableCols.size();

        // Subclasses set rownum before calling this method, for example -3 for the title row and
        // -4 for the toggle row.
        rowNum = getProperty("rownum");

        // if this is an emptyrow just need to run the column controls
        if (this instanceof TableEmptyRow)
        {
            // newId is still empty here for an empty row, so the cell id is "_cell".
            tableCell = page.createRuntimeControlInstance(newId + "_cell", "tablecell", this);

            createCell(null);

            if (innerControl != null)
            {
                innerControl.broadcastEvent(new psdi.webclient.system.controller.WebClientEvent("initialize", innerControl.getId(), null, getWebClientSession()));
            }
        }
        else // this is a normal (not empty) row
        {
            // columnNum rises once per component examined in the inner loop, not once per
            // TableCol.
            columnNum = 0;

            // A body whose sortable property is not exactly "true" makes every column unsortable,
            // whatever the column says.
            boolean bodySortable = tableBodyControl.getProperty("sortable").equals("true");

            // creates a cell in each column for this row and calls any controls that might be needed
            for (TableCol columnControl : tableCols)
            {
                // get rid of last cell
                tableCell = null;

                // Each column property is read again for every column, overwriting the shared
                // fields left by the previous column.
                String columnType = columnControl.getProperty("type");
                columnControl.setColumnNum(columnNum);

                // presumably has a child column component like a textbox
                java.util.List columnChildren = columnControl.getChildren();

                // the components inside the column
                java.util.List columnComponents = columnControl.getComponents();

                java.util.Iterator columIterator = columnComponents.iterator();
                ComponentInstance columnComponent = null;

                // for a column, the event would be the detailstate event
                columnEvent = columnControl.getProperty("mxevent");

                // event for the detail state icon
                eventValue = columnControl.getProperty("eventvalue");
                colType = columnControl.getProperty("type");
                imageName = columnControl.getProperty("mxevent_icon");

                // imagename is the old XML style way of specifying image name
                if (psdi.webclient.system.runtime.WebClientRuntime.isNull(imageName))
                {
                    imageName = columnControl.getProperty("imagename");
                }

                imageTitle = columnControl.getProperty("mxevent_desc");
                // A column is sortable unless its property is "false", compared without case; an
                // empty value counts as sortable.
                sortable = !columnControl.getProperty("sortable").equalsIgnoreCase("false");

                // Loop over each component for each row
                while ((columnComponent == null) && columIterator.hasNext())
                {
                    // The loop stops after the first component, because columnComponent is no
                    // longer null.
                    columnComponent = (ComponentInstance) columIterator.next();

                    // new id
                    newId = columnControl.getId() + "_" + rowNum;

                    // Cells are built only for components of type tablecol; for other components
                    // only columnNum advances.
                    if (columnComponent.getType().equalsIgnoreCase("tablecol"))
                    {
                        // need to know type for sort performance
                        String inttype = columnComponent.getProperty("inttype");

                        if (inttype.equals(""))
                        {
                            // An empty inttype is treated as data type 0 so that parseInt does not
                            // throw.
                            inttype = "0";
                        }

                        // A non-numeric inttype throws NumberFormatException, which is not caught
                        // here.
                        dataType = Integer.parseInt(inttype);

                        // If the table is not sortable but the column is set to true,
                        // then set column to not sortable.
                        if (bodySortable == false)
                        {
                            sortable = false;
                        }

                        // create the tablecell control instance
                        tableCell = page.createRuntimeControlInstance("cell_" + newId, "tablecell", this);

                        ((TableCell) tableCell).setColumnId(columnControl.getId());

                        ((TableCell) tableCell).setColumnNum(columnNum);

                        // set the row
                        ((TableCell) tableCell).setRowNum(Integer.parseInt(rowNum));

                        // Registers the cell id with the column so the column can find its cells
                        // again.
                        columnControl.addTableCell(tableCell.getId());

                        // properties of column get copied to the cell
                        propagateProperties(columnControl, tableCell);

                        // A column with no child controls gets its inner control from
                        // createCell(column); otherwise one inner control is created per child.
                        if (columnChildren == null || columnChildren.size() == 0)
                        {
                            // A false return skips inner control setup, as the toggle-select row
                            // does for columns with no children.
                            if (createCell(columnControl))
                            {
                                // the inner control is created by the createCell method
                                if (innerControl != null)
                                {
                                    innerControl.setPropertyUncle(columnControl);

                                    // Selection checkbox columns are hidden on the app's main
                                    // results table unless that bean is in sub-select mode.
                                    if ((columnEvent.equalsIgnoreCase("toggleselectrow")
                                            || columnEvent.equalsIgnoreCase("selectallrows"))
                                            && tableBean == getPage().getAppInstance().getResultsBean()
                                            && !tableBean.isSubSelect())
                                    {
                                        innerControl.setProperty("visible", "false");
                                    }

                                    java.util.Iterator components = innerControl.getComponents().iterator();

                                    bindComponents(components);

                                    // need to run initialize on the inner control
                                    innerControl.broadcastEvent(new psdi.webclient.system.controller.WebClientEvent("initialize", innerControl.getId(), null, getWebClientSession()));
                                }
                            }
                        }
                        else
                        {
                            // innerControl is shared, so each child's createCell replaces it
                            // before the setup that follows.
                            java.util.Iterator childList = columnChildren.iterator();

                            while (childList.hasNext())
                            {
                                // get the control in the tablecol
                                ControlInstance childControl = (ControlInstance) childList.next();

                                // this should generate an inner control which is used below
                                createCell(columnControl, childControl);

                                if (innerControl != null)
                                {
                                    // propagate any props like inputmode from column to inner control
                                    propagateProperties(columnControl, innerControl);

                                    // Inner controls on the filter row take query input instead of
                                    // data entry.
                                    if (innerControl.isOnTableFilterRow())
                                    {
                                        innerControl.setProperty("inputmode", "query");
                                    }

                                    // Link columns in the title row get no click event, so a
                                    // header click does not follow the link.
                                    if (innerControl.isOnTableTitleRow() && columnType.equalsIgnoreCase("link"))
                                    {
                                        innerControl.setProperty("mxevent", "");
                                    }

                                    java.util.Iterator components = innerControl.getComponents().iterator();

                                    bindComponents(components);

                                    innerControl.broadcastEvent(new psdi.webclient.system.controller.WebClientEvent("initialize", innerControl.getId(), null, getWebClientSession()));
                                }
                            }
                        }
                    }

                    // Incremented before setColumn, so the next cell is numbered one higher.
                    columnNum = columnNum + 1;

                    if (tableCell instanceof TableCell)
                    {
                        ((TableCell) tableCell).setColumn(columnControl);
                    }
                }
            }
        }
    }

    /**
     * Return row type. This is implemented by subclasses to allow decisions to be
     * made based on the current row type; either a known constant or the row number.
     *
     */
    public abstract int getRowType();

    /**
     * Creates the inner control for a column
     * @param column The column to add
     * @return Whether the inner control should be set up
     */
    abstract boolean createCell(ControlInstance column);

    /**
     * Creates the inner control for a column's child
     * @param column The column to add
     * @param childControl The column's child
     * @return Whether the inner control was created
     */
    abstract boolean createCell(ControlInstance column, ControlInstance childControl);

    /**
     * Check if table associated with this row has any data.
     * Used in detail row segments.
     *
     */
    public boolean tableHasData()
    {
        // True when the bean holds rows on the current page.
        return tableBean.hasPageRows();
    }

    /**
     * Whether row is selected
     *
     */
    public boolean isrowselected()
    {
        // Any exception while checking selection reports the row as not selected.
        try
        {
            // selected if this row is selected or all rows of the table are selected
            return tableBean.isSelected(getRenderRow()) || tableControl.getFlagValue(4096);
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * Whether row has array index in the bean
     *
     */
    public boolean hasData()
    {
        try
        {
            // A non-numeric rownum, such as an empty one, makes this return false through the
            // catch.
            int row = Integer.parseInt(getProperty("rownum"));
            return tableBean.hasRow(row);
        }
        catch (Exception ex)
        {
            return false;
        }
    }


    /**
     * Get the row to render. Unlike getRow(), the rownum property of this
     * row is used before the row of the current event.
     *
     */
    public int getRenderRow()
    {
        // The row's own rownum wins when it is -3 or higher, so title, filter, no-columns and data
        // rows keep their number. For -4 or no value, the current event's row is used.
        String row = getProperty("rownum");

        if (!psdi.webclient.system.runtime.WebClientRuntime.isNull(row))
        {
            int nRow = Integer.parseInt(row);

            // get the actual
            if (nRow >= TITLEROW)
            {
                return nRow;
            }
        }

        return getWebClientSession().getCurrentEvent().getRow();
    }


    /**
     * Get the row. If the event has a row, use it, else use the
     * row property located in this row.
     *
     */
    public int getRow()
    {
        // Unlike getRenderRow, an event row of 0 or more takes priority over this row's rownum.
        int eventRow = getWebClientSession().getCurrentEvent().getRow();

        if (eventRow >= 0)
        {
            return eventRow;
        }

        String row = getProperty("rownum");

        if (!psdi.webclient.system.runtime.WebClientRuntime.isNull(row))
        {
            int nRow = Integer.parseInt(row);

            // get the actual
            if (nRow >= TITLEROW)
            {
                return nRow;
            }
        }

        // Reached with a negative event row when rownum is missing or below -3.
        return eventRow;
    }


    /**
     * Bind any bound components of cell inner control
     */
    void bindComponents(java.util.Iterator components)
    {
        // Walks the component tree depth-first so nested bound components get bound as well.
        while (components.hasNext())
        {
            // A toggleimage component is not bound, but its children are still visited.
            ComponentInstance ci = (ComponentInstance) components.next();
            // don't bind if toggleimagecontrol
            if ((ci instanceof psdi.webclient.system.controller.BoundComponentInstance) && !ci.getType().equals("toggleimage"))
            {
                tableBean.bindComponent((psdi.webclient.system.controller.BoundComponentInstance) ci);
            }

            java.util.Iterator children = ci.getChildren().iterator();

            bindComponents(children);
        }
    }



    /**
     * accessor
     * @return Associated table control
     *
     */
    public Table getTableControl()
    {
        return tableControl;
    }


    /**
     * Toggle selectRow - switches tablebean's selectrow
     *
     */
    public int toggleselectrow() throws psdi.util.MXException
    {
        try
        {
            // The original event's value names the row when it is numeric; otherwise this
            // control's row is used.
            String eventRow = (String) this.getWebClientSession().getOriginalEvent().getValue();
            int row = -1;
            if (!psdi.webclient.system.runtime.WebClientRuntime.isNull(eventRow))
            {
                try
                {
                    row = Integer.parseInt(eventRow);
                }
                catch (NumberFormatException NumEx)
                {
                    row = getRow();
                }
            }
            else // if there is no event row, take the row of this control
            {
                row = getRow();
            }
            // The row is written back to the original event before the bean toggles, so the toggle
            // acts on that row.
            getWebClientSession().getOriginalEvent().setRow(row);
            // mark the row select controls as changed
            tableControl.rowSelect.setChangedFlag();
            tableControl.rowSelectAll.setChangedFlag();

            // Changed flags are set before toggling so both select controls are re-rendered.
            tableControl.setRowSelectVis();

            // Before toggling.
            boolean allSelBefore = tableControl.getFlagValue(4096);

            tableBean.toggleselectrow();

            boolean allSelAfter = tableControl.getFlagValue(4096);

            // If the all selected flag changed, set the table flag.
            if (allSelBefore != allSelAfter)
            {
                // When toggling changes whether all rows are selected, bean flag 65536 is set, the
                // flag TableTitle sets when it becomes visible.
                tableBean.setTableFlag(65536L, true);
            }

            // The current row moves to the toggled row only under the rule in setCurrent.
            setCurrent();
        }
        catch (java.rmi.RemoteException ex)
        {
            ex.printStackTrace();
        }

        // Always returns 1, even after a caught RemoteException.
        return 1;
    }


    /**
     * Set the table bean current row to this row
     */
    public void setCurrent() throws psdi.util.MXException
    {
        // no row property uses the current row
        if (!tableBean.getTableStateFlags().isFlagSet(32768L)
                || // if the flag is set, also check that this row IS selected
                tableControl.tableBean.isTableRowSelected(getRow()))
        {
            // When bean flag 32768 is set, the current row changes only if this row is selected.
            tableControl.setCurrentRow(getRow());
        }
    }

    /**
     * Propagate any properties on the column to the cell control
     * @param from
     * @param to
     */
    void propagateProperties(ControlInstance from, ControlInstance to)
    {
        tableBodyControl.propagateProperties(from, to);
    }


    /**
     * Whether this row is visible; subclasses override it
     */
    public boolean rowVisible()
    {
        // The base row is never visible; subclasses must override this to show a row.
        return false;
    }
    /**
     * Whether row is in detail mode
     *
     */
    public boolean isExpanded()
    {
        // Detail mode is bean table-state flag 1.
        return tableBean.getTableStateFlags().isFlagSet(1L);
    }
}
