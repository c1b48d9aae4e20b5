/*
 * Supplies the placeholder row shown only while the table has no data. It builds one static-text
 * cell that spans all columns and picks that cell's message key at render time. Row number -1 and
 * row type -1 set it apart from data and filter rows.
 */
package psdi.webclient.controls;

import java.lang.reflect.InvocationTargetException;

import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.ControlInstance;

/**
 * Empty row in the DT table
 */
public class TableEmptyRow extends TableRow
{

	int cols = 0;
	AppInstance currentApp = null;

	public void initialize()
	{
		setProperty("rownum", "-1");
		currentApp = getWebClientSession().getCurrentApp();
		super.initialize();
	}

	public int getRowType()
	{
		return 	-1;
	}

	boolean createCell(ControlInstance column)
	{
		// Only the first column gets a control. Later calls just increment cols, so the single
		// cell must span colCount columns.
		if (cols == 0)
		{
			setProperty("cssclass", "nrm");
			innerControl = page.createRuntimeControlInstance(newId, "statictext", tableCell);
			if (column != null)
			{
				innerControl.setElement(column.getElement());
			}
			innerControl.setProperty("cssclass", "nrm");

			if (innerControl.getType().equals("table-label"))
			{
				innerControl.setProperty("makesafe", "false");
			}
			innerControl.setProperty("cssclass", "text nrm");
			tableCell.setProperty("colspan", colCount + "");
			tableCell.setProperty("align", "middle");
		}
		cols++;
		return true;
	}

	boolean createCell(ControlInstance column, ControlInstance child)
	{
		createCell(column);
			propagateProperties(column, innerControl);
		return true;
	}

	public int render() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
	{
		getWebClientSession().getCurrentApp();
		boolean designMode = getWebClientSession().getDesignmode();
		String messageKey = "cntrlTableNoRowMsg";
		if (designMode)
		{
			messageKey = "cntrlTableDesignMode";
			Table table = (getTableControl());

			int rows = (Integer.parseInt(table.getProperty("displayrowsperpage")));
			tableCell.setProperty("height", rows * 19 + ""); // 19 pixels per row
			tableCell.setProperty("label", "Table in DesignMode");
			tableCell.setProperty("cssclass","tablerowspacer");
		}
		
		// Outside design mode and mobile apps, flag 8192 set with flag 256 clear swaps the no-rows
		// text for a start-empty message, with a separate key on the list tab.
		if(!designMode && tableControl.getFlagValue(8192) && !tableControl.getFlagValue(256) && !currentApp.isMobile()){
			if(currentApp.onListTab()){
				messageKey = "listTableStartEmptyMsg";
			}else{
				messageKey = "cntrlTableStartEmptyMsg";
			}
		}
				
		if (!innerControlType.equals("statictext"))
		{
			innerControl.setProperty("mxevent", "");
			innerControl.setProperty("colspan", colCount + "");
		}
		
		innerControl.setProperty("cssclass", "text nrm");
		innerControl.setProperty("msgkey", messageKey);
		innerControl.setProperty("msggroup", "tableinfo");
		tableCell.setProperty("align", "middle");
		
		super.render();
		// The row always reports 2, whatever super.render returns.
		return 2;
	}

	public boolean rowVisible()
	{
		boolean show = false;

		if (!tableHasData())
		{
			show = true;
		}

		return show;
	}
}
