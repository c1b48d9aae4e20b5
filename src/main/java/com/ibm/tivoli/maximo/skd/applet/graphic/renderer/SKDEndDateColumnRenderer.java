/*
 * Renders the end-date column. A non-null value gets the text direction configured for endTime, a
 * plain font and, in a mirrored GUI, right-to-left orientation. For CustomDateStringColumn
 * columns, the row node of an unselected cell is looked up so that pending-reforecast PM colours
 * can apply. Every other case takes the table's normal or selection colours, and a null value
 * clears the text and applies the table colours.
 */
package com.ibm.tivoli.maximo.skd.applet.graphic.renderer;

import com.ibm.tivoli.maximo.skd.applet.CustomDateStringColumn;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.model.IMXGanttPropertyInfo;

import ilog.views.gantt.swing.IlvJTable;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Font;
import java.util.UUID;

import javax.swing.JTable;

/**
 * This renderer renders the End Date column.
 */
public class SKDEndDateColumnRenderer extends SKDDefaultTableCellRenderer 
{
	private static final long serialVersionUID = UUID.randomUUID().hashCode();
	
	/**
	 * creates an SKD End Date column renderer
	 */
	public SKDEndDateColumnRenderer() 
	{
		super();
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,int row, int column) 
	{
		Object  cac 	= ((IlvJTable)table).getTableColumn(column);
		Object 	node	= null;
		// With a null value the text is cleared and the table colours are applied.
		if (value != null) 
		{
			SKDUtility skdu = SKDUtility.getSKDUtility();
			// The endTime property info is used whatever the column is, and it must be present.
			IMXGanttPropertyInfo prop =  skdu.getGanttConfigInfo().getActivityPropertyInfo("endTime");
			value = skdu.enforceBidiDirection(value.toString(), prop.getTextDirection());
						
			setValue(value);			
			Font newFont = new Font(getFont().getName(),Font.PLAIN,getFont().getSize());
			setFont(newFont);
			// Orientation is only ever set to right-to-left here; nothing in this method turns it
			// back.
			if (skdu.isGUIMirrored()) 
			{
				setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
				applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			}
			   
			
			
			if (cac instanceof CustomDateStringColumn) 
			{
				if(!isSelected) 
				{
					// The node is fetched only for unselected cells, through the column's own
					// Gantt configuration.
					node = ((CustomDateStringColumn)cac).getGanttConfig().getRow(row);		
			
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
			
			// Reached for selected cells and for columns that are not CustomDateStringColumn.
			setBackground(getTableBackground(table, isSelected));
			setForeground(getTableForeground(table, isSelected));
			
		}
		else
		{
			setValue(value);
			setBackground(getTableBackground(table, isSelected));
			setForeground(getTableForeground(table, isSelected));
		}
		return this;	
	}
}
