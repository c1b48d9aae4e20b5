package psdi.webclient.controls;

import psdi.mbo.MboValueInfoStatic;
import psdi.webclient.system.controller.ControlInstance;

/**
 * Title row of table
 *
 */
public class TableTitleRow extends TableRow {

    @Override
    public void initialize()
    {
        // Title rows always use rownum -3, which matches TITLEROW.
        setProperty("rownum", "-3");
        super.initialize();
    }

    /**
     * Return row type. This is implemented by subclasses to allow decisions to be
     * made based on the current row type; either a known constant or the row number.
     *
     */
    public int getRowType()
    {
        return TITLEROW;
    }

    /**
     * Creates the innner control
     * @param column The column to add
     * @return Whether a createcell should continue
     */
    boolean createCell(ControlInstance column)
    {
        innerControlType = "table-title";

        if (!psdi.webclient.system.runtime.WebClientRuntime.isNull(imageName))
        {
            // Any configured image is replaced by blank.gif and its event is dropped, so header
            // image cells are placeholders.
            imageName = "blank.gif";
            columnEvent = "";
            innerControlType = "image";
        }

        boolean xmlSortOn = !column.getProperty("sortable").equals("false");
        // Sorting is turned off in design mode.
        if ("true".equals(getPage().getAppInstance().get("designmode")))
        {
            xmlSortOn = false;
        }

        if (columnEvent.equalsIgnoreCase("toggleselectrow"))
        {
            // The row-select column's header becomes a select-all control and is never sortable.
            columnEvent = "selectallrows";
            innerControlType = "tabletoggleselectallrows";

            // the select all column is not sortable
            xmlSortOn = false;
        }

        if (columnEvent.equalsIgnoreCase("toggledetailstate"))
        {
            innerControlType = "statictext";
        }

        // newId is set by the base loop to the column id plus "_-3".
        innerControl = page.createRuntimeControlInstance(newId, innerControlType, tableCell);

        boolean isNumeric = ((TableCol) column).isNumeric();

        if (isNumeric)
        {
            innerControl.setProperty("align", "right");
            innerControl.setProperty("cssclass", "numdat");
        }

        // The inner control shares the column's XML element, so it picks up the column's
        // attributes.
        innerControl.setElement(column.getElement());

        innerControl.setProperty("display", "");

        innerControl.setProperty("targetid", newId);

        String dataAttribute = column.getProperty("dataattribute");

        String attr = column.getProperty("labelattributes");
        // A label from the source bean overrides the column label; the source id and attribute are
        // copied so the label can be resolved again later.
        psdi.webclient.system.beans.DataBean srcBean = getWebClientSession().getDataBean(column.getProperty("labelsrcid"));
        if (srcBean != null)
        {
            // take the label from the label source bean
            innerControl.setProperty("label", srcBean.getString(attr));
            innerControl.setProperty("labelsrcid", column.getProperty("labelsrcid"));
            innerControl.setProperty("labelattributes", attr);
        }

        MboValueInfoStatic mboValueInfoStatic = null;

        try
        {
            // there will not always be an mbo set
            if (tableBean.getMboSet() != null)
            {
                // With no mbo set, mboValueInfoStatic stays null and the column becomes
                // unsortable.
                mboValueInfoStatic = tableBean.getMboSet().getMboValueInfoStatic(dataAttribute);
            }

            // only persistent attributes that are not related attributes can be sorted
            if (xmlSortOn && (mboValueInfoStatic != null) && (dataAttribute != null)
                    && !dataAttribute.equals("") && (dataAttribute.indexOf(".") == -1)
                    && mboValueInfoStatic.isPersistent())
            {
                sortable = true;
            }
            else
            {
                sortable = false;
            }
        }
        catch (Exception ex)
        {
            // On error the sortable value from the base loop is kept.
            ex.printStackTrace();
        }

        // style of the column headers
        innerControl.setProperty("cssclass", "ct");

        if (sortable)
        {
            // The event goes to this row's sort method, with the column number as its value. For
            // the third column that value is "2".
            innerControl.setProperty("mxevent", "sort");
            // this row handles the sort event
            innerControl.setProperty("targetid", this.getId());
            // give column number for server sort request
            innerControl.setProperty("eventvalue", columnNum + "");
            innerControl.setProperty("cssclass", "hcns");
        }
        else if (columnEvent.equalsIgnoreCase("selectallrows"))
        {
            innerControl.setProperty("targetid", this.getId());
            tableControl.addSelectAllRowControl(tableCell);

        }
        else
        {
            // Clears the event so the header does nothing when clicked.
            innerControl.setProperty("mxevent", "");
        }


        // Don't show label for columns that do not need labels.

        if (!innerControlType.equals("tabletoggleselectallrows") && !innerControlType.equals("table-title")
                && !innerControlType.equals("statictext") && !innerControlType.equals("image"))
        {
            innerControl.setProperty("showlabel", "false");
        }

        innerControl.setOnTableTitleRow();

        // if the column is numeric and has a lookup or menutype,
        // provide spacing for where the lookup icon will be
        if (isNumeric && (!psdi.webclient.system.runtime.WebClientRuntime.isNull(column.getProperty("menutype"))
                || !psdi.webclient.system.runtime.WebClientRuntime.isNull(column.getProperty("lookup"))))
        {
            innerControl.setProperty("lookupspacer", "true");
        }

        tableCell.setOnTableTitleRow();

        return true;
    }

    /**
     * created the header cell for the column
     * @param column The column to create a cell for
     * @param childControl The column's child
     * @return Whether a createcell should continue
     */
    boolean createCell(ControlInstance column, ControlInstance childControl)
    {
        // Copies the child's properties onto the column, so the header is built from the merged
        // column.
        propagateProperties(childControl, column);

        return createCell(column);
    }

    /**
     * server side sort - service a sort event
     */
    public int sort() throws psdi.util.MXException
    {
        psdi.webclient.system.controller.WebClientEvent event = getWebClientSession().getCurrentEvent();
        String columnNum = (String) event.getValue();

        int sortCol = -1;

        if (!psdi.webclient.system.runtime.WebClientRuntime.isNull(columnNum))
        {
            // A missing value leaves sortCol at -1, which is passed on to getColumnId.
            sortCol = Integer.parseInt(columnNum);
        }

        // set the column id
        event.setValue(tableControl.getColumnId(sortCol));

        tableControl.sortColumn();

        return 1;
    }


    /**
     * Toggle select of all rows of the table
     *
     */
    public int toggleselectallrecords() throws psdi.util.MXException
    {
        return tableControl.toggleselectallrows();
    }

    public java.lang.String allrecordsselected()
    {
        return tableControl.isTableAllSelected();
    }

    /**
     * Whether the title row is visible, taken from the table flag
     */
    public boolean rowVisible()
    {

        // Title row visibility is table flag 1.
        return tableControl.getFlagValue(1);

    }
}
