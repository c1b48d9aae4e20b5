package psdi.webclient.controls;

import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.DatasrcInstance;

/**
 * A <code>TableCell</code> defines properties for display tables.
 * <br>General info about the cell is maintained here,
 * and the attribute in the cell shall be consistent with the attribute in the column.
 *
 */
public class TableCell extends DatasrcInstance
	{
	/** column number associated with the cell */
	int columnNum = -1;
	/** row number associated with the cell */
	int rowNum = -1;
	/** TableCol associated with the cell */
	TableCol tableCol = null;

	/**
	 * Sets table column
	 * @param tableCol column object
	 */
	void setColumn(TableCol tableCol)
	{
		//Storing table col in table cell
		this.tableCol = tableCol;
	}

	/**
	 * Returns column object associated with the Cell
	 * @return The column of the table object associated with the Cell
	 */
	public TableCol getTableCol()
	{
		return tableCol;
	}

	/**
	 * Sets column number to cell instance
	 * @param num column number
	 */
	void setColumnNum(int num)
	{
		//Storing column number in table cell
		columnNum = num;
	}

	/**
	 * Returns column number of the instance
	 * @return column number of the instance
	 */
	public int getColumnNum()
	{
		return columnNum;
	}

	/**
	 * Sets row number of the table of the instance
	 * @param num row number of the table
	 */
	void setRowNum(int num)
	{
		//Storing row number in table cell
		rowNum = num;
	}

	/**
	 * Builds a cell ID from the part of this cell's ID up to and including its
	 * last underscore, followed by the given row.
	 *
	 * @param row
	 * @return String containing a well-formed cell ID.
	 */
	public String getCellId(int row)
	{
		String newId = getId();
		// Keeps the prefix up to the last underscore, which includes the underscore itself; for the
		// id "tbl_cell_3" and row 7 the result is "tbl_cell_7". An id without an underscore
		// gives only the row.
		newId = newId.substring(0, newId.lastIndexOf("_") + 1);
		newId = newId + row;
		return newId;
	}

	/**
	 * Returns the row object of the instance
	 * @return row object of the instance
	 */
	public TableRow getRow()
	{
		ControlInstance parent = getParentInstance();
		// The cell has no row unless its direct parent is a TableRow.
		if (parent == null || !(parent instanceof TableRow))
		{
		    return null;
		}
		else
		    return (TableRow) parent;
	}

	/**
	 * Returns Table object to which the instance associated
	 * @return Table object
	 */
	public Table getTable()
	{
		TableRow row = getRow();
		if (row != null)
		{
			ControlInstance parent = row.getParentInstance();
			// The table is found only through the chain cell, row, body, table; any other chain
			// gives null.
			if (parent != null && parent instanceof TableBody)
			{
				return (Table) parent.getParentInstance();
			}
		}
		return null;
	}

	/**
	 * Sets columnid to the instance
	 * @param id Column ID of the table cell
	 */
	public void setColumnId(String id)
	{
		//Stores the reference to the associated tableColumn
		setProperty("columnid", id);
	}

	/**
	 * Returns table Column ID
	 * @return table column ID
	 */
	public String getColumnId()
	{
		//Column Id
		return getProperty("columnid");
	}
	
	/**
	 * Sets the designerselect property to the instance
	 * @param selected
	 * @return controlInstance of designer component.
	 */
	public ControlInstance setDesignerSelected(boolean selected)
	{
		// A cell generated from a definition control hands the selection to that control;
		// otherwise it goes to the column named by columnid, which must exist.
		if (originalControl != null)
		{
			setProperty("designerselected", selected + "");
			return originalControl.setDesignerSelected(selected);
		}
		else
		{
		    ControlInstance column = this.getPage().getControlInstance(this.getColumnId());
		    setProperty("designerselected", selected + "");
		    return ((TableCol)column).setDesignerSelected(selected);
		}
	}
	
	/**
	 * is the instance designerselected
	 * @return boolean designerselected
	 */
	public boolean getDesignerSelected()
	{
		// When the columnid names no control on the page, the cell reports not selected.
		ControlInstance column = this.getPage().getControlInstance(this.getColumnId());
		if (column != null)
		{
			return column.getDesignerSelected();
		}
		return false;
	}
	
	
	/**
	 * Determine if the column of this cell is numeric
	 * 
	 * @return boolean true if column of this cell is numeric, otherwise false
	 */
	public boolean isNumeric()
	{
		TableCol tableCol = this.getTableCol();
		if (tableCol != null)	
		{
			return tableCol.isNumeric();
		}
		return false;
	}

	/**
	 * Determine if the column of this cell is LTROnly
	 * 
	 * @return boolean true if column of this cell is ltronly, otherwise false
	 */
	public boolean isLTROnly()
	{
		TableCol tableCol = this.getTableCol();
		if (tableCol != null)	
		{
			return tableCol.isLTROnly();
		}
		return false;
	}
}
