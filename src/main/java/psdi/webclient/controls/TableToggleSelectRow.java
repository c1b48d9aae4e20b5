package psdi.webclient.controls;

import psdi.webclient.system.controller.ControlInstance;

/**
 * Row for toggling the select rows of the table.
 *
 */
public class TableToggleSelectRow extends TableRow {

    /**
     * Number of columns
     *
     */
    int cols = 0;

    /**
     * Set rownum to -4
     *
     */
    public void initialize()
    {
        // Toggle-select rows use rownum -4, so getRenderRow falls back to the event row.
        setProperty("rownum", "-4");
        super.initialize();
    }

    /**
     * Whether the select rows of the table are open.
     *
     */
    public String isSelectRowsToggled()
    {
        return tableControl.isTableSelectRowsOpen();
    }

    /**
     * Toggle the select rows of the table.
     *
     */
    public void toggleselectrecords() throws psdi.util.MXException
    {
        tableControl.toggleselectrecords();
    }

    /**
     * Creates the innner control
     * @param column The column to add
     * @return Whether a createcell should continue
     */
    boolean createCell(ControlInstance column)
    {
        // Returning false makes the base class skip setup for columns with no children, so those
        // get no inner control.
        return false;
    }

    /**
     * creates the inner control from the column's child
     * @param column The column to create a cell for
     * @param childControl The column's child
     * @return Whether the inner control was created
     */
    boolean createCell(ControlInstance column, ControlInstance childControl)
    {
        // The inner control copies only the child's type, not its properties.
        innerControl = page.createRuntimeControlInstance(newId + "_generated", childControl.getType(), tableCell);

        return true;
    }


    /**
     * Return row type. This is implemented by subclasses to allow decisions to be
     * made based on the current row type; either a known constant or the row number.
     *
     */
    public int getRowType()
    {
        return TOGGLESELECTROW;
    }

    /**
     * The row is visible if select rows are not hidden and the table has page rows.
     */
    public boolean rowVisible()
    {
        // Hidden when select rows are switched off or the current page has no rows.
        if (tableControl.getHideSelectRows() || !tableBean.hasPageRows())
        {
            return false;
        }

        return true;
    }
}
