/*
 * Renders cells of CustomActivityColumn columns without calling the inherited cell logic. The
 * value's text gets the direction configured for the column's property and a plain font, then
 * colours are chosen. Unselected activity rows get pending-reforecast PM colours when
 * setColorsForPendingReforecast applies and the table's normal colours otherwise; selected rows
 * get selection colours. Cells in other column types are returned unchanged from the previous
 * render.
 */
package com.ibm.tivoli.maximo.skd.applet.graphic.renderer;

import com.ibm.tivoli.maximo.skd.applet.CustomActivityColumn;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.model.IMXGanttPropertyInfo;
import com.ibm.tivoli.maximo.skd.model.MXActivity;

import ilog.views.gantt.swing.IlvJTable;

import java.awt.Component;
import java.awt.Font;
import java.util.UUID;

import javax.swing.JTable;

/**
 * Table Renderer for Activity Table 
 */

public class SKDDefaultDateColumnRenderer 	extends SKDDefaultTableCellRenderer 
{
	/**
	 * Derived from a random UUID when the class loads, so the value differs between runs.
	 */
	private static final long serialVersionUID = UUID.randomUUID().hashCode();

	/**
	 * creates a date column renderer
	 */
	public  SKDDefaultDateColumnRenderer() {
		super();
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,int row, int column) 
	{
		Object cac = ((IlvJTable)table).getTableColumn(column);

		if (cac instanceof CustomActivityColumn) {
			SKDUtility skdu = SKDUtility.getSKDUtility();
			
			String propertyName 			= ((CustomActivityColumn)cac).getColumn().getIdentifier().toString();
			// When the value is non-null, the column's property must have property info, because
			// it is used without a null check.
			IMXGanttPropertyInfo propInfo 	=  skdu.getGanttConfigInfo().getActivityPropertyInfo(propertyName);
												
			if (value != null) {
				value = skdu.enforceBidiDirection(value.toString(), propInfo.getTextDirection());	
			
				// A null value is cleared below, so the cell does not keep the text from the
				// previous render.
				setValue(value);
				// The plain font is rebuilt from the current font's name and size on each render.
				Font newFont = new Font(getFont().getName(),Font.PLAIN,getFont().getSize());
				setFont(newFont);
			} else {
				setValue(null);
			}
			
			
			Object node = ((CustomActivityColumn)cac).getGanttConfiguration().getRow(row);
			if (node instanceof MXActivity) 
			{
				if(!isSelected) 
				{
					if (setColorsForPendingReforecast(node)) 
					{
						return this;
					}
					
					setBackground(getTableBackground(table, isSelected));
					setForeground(getTableForeground(table, isSelected));
					
					return this;
				}
				else {
					setBackground(getTableBackground(table, isSelected));
					setForeground(getTableForeground(table, isSelected));
				}
			}
			
			// Reached for selected rows and for rows that are not activities.
			setBackground(getTableBackground(table, isSelected));
			setForeground(getTableForeground(table, isSelected));
		}
	return this;	
	}
}
