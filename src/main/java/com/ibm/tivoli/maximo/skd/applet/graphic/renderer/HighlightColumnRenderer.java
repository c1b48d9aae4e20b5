/*
 * Colours a table cell by the row activity's _HIGHLIGHTED flag after the base renderer has set
 * text, font and colours: black background when the flag is true, white when it is false or
 * absent. Rows that are not activities, and columns that are not CustomActivityColumn, keep the
 * base renderer's colours.
 */
package com.ibm.tivoli.maximo.skd.applet.graphic.renderer;

import com.ibm.tivoli.maximo.skd.applet.CustomActivityColumn;
import com.ibm.tivoli.maximo.skd.model.MXActivity;

import ilog.views.gantt.swing.IlvJTable;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

/**
 * Column renderer which highlights the rows flagged as highlighted
 */

public class HighlightColumnRenderer	extends SKDDefaultTableCellRenderer 
{
    /**
     * Default constructor calls super of class
     */
	
	public HighlightColumnRenderer() 
	{
		super();
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,int row, int column) 
	{
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        Object cac = ((IlvJTable)table).getTableColumn(column);
        if (cac instanceof CustomActivityColumn) {
			// The view row index is resolved to the row object through the column's Gantt
			// configuration.
			Object node = ((CustomActivityColumn)cac).getGanttConfiguration().getRow(row);
			if (node instanceof MXActivity) {
				MXActivity activity = (MXActivity)node;
				Object prop = activity.getProperty("_HIGHLIGHTED");
				if (prop == null) {
					 setBackground(Color.WHITE);
					 return this;
				}
				// The property must hold a Boolean; the cast unboxes it.
				boolean highlighted = (Boolean)prop;
				if(highlighted) {
					 setBackground(Color.BLACK);
				}
				else {
					 setBackground(Color.WHITE);
				}
			}
        }
		return this;
	}
}
