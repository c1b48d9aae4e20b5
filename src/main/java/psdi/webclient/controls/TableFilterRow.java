/*
 * Builds the table's filter row: a query-mode textbox per filterable column, and an empty or image
 * cell otherwise. createCell decides per column whether the field is hidden and counts the shown
 * fields on the table. rowVisible needs that count above zero. render skips work unless the row
 * needs it, the filter state changed, or flag 512 is set.
 */
package psdi.webclient.controls;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import psdi.mbo.MboValueInfoStatic;
import psdi.webclient.system.controller.BaseInstance;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.runtime.WebClientRuntime;

/**
 * An HTML row of textboxes which are used for search criteria
 */

public class TableFilterRow extends TableRow {
	public void initialize()
	{
		setProperty("rownum", "-2");
		// The finally block registers this row as the table's filter row even when initialization
		// throws; the exception itself is dropped.
		try
		{
			super.initialize();
		} catch (Exception e)
		{
			return;
		} finally
		{
			tableControl.setFilterRow(this);
		}
	}

	boolean createCell(ControlInstance column)
	{
		// Select-row columns get no cell at all, so false is returned before anything is created.
		if (columnEvent.equalsIgnoreCase("toggleselectrow"))
			return false;
		MboValueInfoStatic mboValueInfoStatic = null;
		String dataattribute = column.getProperty("dataattribute");
		boolean hideFilterField = false;
		try
		{
				
			if(tableBean.getMboSet() != null) {
				mboValueInfoStatic = tableBean.getMboSet().getMboValueInfoStatic(dataattribute);
			}
			boolean designMode = Boolean.parseBoolean((String) getWebClientSession().getCurrentApp().get("designmode"));
			boolean nonpersistent = false;
			
			nonpersistent = ((mboValueInfoStatic != null) && !mboValueInfoStatic.isPersistent());
			// long description attributes keep their filter field even when non-persistent
				
			boolean isLD = dataattribute.toLowerCase().indexOf("_longdescription") > 0;
			
			// An explicit filterable of true keeps the field for a non-persistent attribute.
			if(nonpersistent && Boolean.valueOf(column.getPropertyIgnoreFlags("filterable")))
			{
				nonpersistent = false;
			}
			
			
			// Outside design mode the field is hidden for a non-persistent attribute without
			// _longdescription past its first character, or when showfilterfield or filterable is
			// false.
			hideFilterField = !designMode && ((!isLD && nonpersistent) || column.getProperty("showfilterfield").equalsIgnoreCase("false") || column.getProperty("filterable").equalsIgnoreCase("false"));

			if(!hideFilterField){
				
				tableControl.increaseFilters();			
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		if (columnEvent.equalsIgnoreCase("toggledetailstate") || colType.equalsIgnoreCase("event") || hideFilterField)
		{
			innerControlType = "table-emptycell";
		} else
		{
			innerControlType = "textbox";
		}

		if (!WebClientRuntime.isNull(imageName))
		{
			if (!getWebClientSession().getDesignmode())
			{
				// Outside design mode blank.gif replaces the column image, so no image shows in
				// the filter row.
				imageName = "blank.gif";
				innerControlType = "table-image";
			} else
			{
				innerControlType = "image";
			}
		}

		innerControl = page.createRuntimeControlInstance(newId, innerControlType, tableCell);
		Iterator<BaseInstance> i = column.getChildren().iterator();
		// Only the column's first child is linked as the original of the generated control.
		if (i.hasNext())
		{
			ControlInstance child = (ControlInstance) i.next();
			innerControl.setOriginalControl(child);
			child.setGeneratedControl(innerControl);
		}
		if (innerControlType.equals("table-image") || innerControlType.equals("image"))
		{
			innerControl.setProperty("imagename", imageName);
			innerControl.setProperty("src", imageName);
		}
		innerControl.setProperty("targetid", newId);
		innerControl.setProperty("cssclass", "tablefilterfield");
		// Only real input cells go into query mode and get the onfilterrow mark.
		if (!innerControlType.equals("table-image") && !innerControlType.equals("table-emptycell"))
		{
			if (!getWebClientSession().getDesignmode())
				innerControl.setProperty("inputmode", "query");
			innerControl.setProperty("onfilterrow", "true");
		}

		innerControl.setOnTableFilterRow();
		tableCell.setOnTableFilterRow();
		innerControl.setTableControl(tableControl);
		return true;

	}

	boolean createCell(ControlInstance column, ControlInstance child)
	{
		createCell(column);
		propagateProperties(column, innerControl);
		innerControl.setTableControl(tableControl);
		return true;
	}

	public int getRowType()
	{
		return 	-2;
	}

	public boolean rowVisible()
	{
		boolean show = false;

		// Shown filters need flags 1 and 32, a row filterable property that is not false, and at
		// least one counted filter field.
		boolean tableFilterExpanded = tableControl.getFlagValue(1)
				&& (tableControl.getFlagValue(32) && !getProperty("filterable")
						.equalsIgnoreCase("false"));
		
		tableFilterExpanded = (tableControl.getFilterCount() > 0 && tableFilterExpanded );
		boolean tableExpanded = isExpanded();
		boolean designMode = Boolean.parseBoolean((String) getWebClientSession().getCurrentApp().get("designmode"));

		// Sub-select beans never show the filter row, whatever the flags say.
		if (tableBean.isSubSelect()) {
			show = false;
		}
		else if (tableFilterExpanded || (designMode && tableExpanded))
		{
			show = true;
		}

		return show;
	}

	public int render() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
	{
		boolean filterStateChanged = tableControl.wasTableFilterStateChanged();
		// The changed state is copied onto the table before the early return, so it is kept even
		// when rendering is skipped.
		tableControl.tableFilterStateChanged = filterStateChanged;
		if (!needsRender() && !filterStateChanged && !tableControl.getFlagValue(512))
		{
			return 1;
		}
		return super.render();
	}
}
