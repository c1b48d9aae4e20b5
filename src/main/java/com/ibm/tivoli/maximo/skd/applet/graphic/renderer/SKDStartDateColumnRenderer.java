package com.ibm.tivoli.maximo.skd.applet.graphic.renderer;

import com.ibm.tivoli.maximo.skd.applet.CustomDateStringColumn;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.model.IMXGanttPropertyInfo;

import ilog.views.gantt.swing.IlvJTable;
import ilog.views.gantt.swing.IlvTableColumn;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Font;
import java.util.UUID;

import javax.swing.JTable;

/**
 * <p>Title: SKDStartDateColumnRenderer</p>
 * <p>Description: Class for handling StartDate column renderer. Has to be separate from SKDDefaultTableCellRenderer
 *                 as to avoid conflict when a SKDDefaultTableCellRenderer is used in other columns.
 */
public class SKDStartDateColumnRenderer extends SKDDefaultTableCellRenderer{

	/**
	 * The serial version is random per class load, so serialized instances cannot be read back by
	 * another run.
	 */
	private static final long serialVersionUID = UUID.randomUUID().hashCode();

	/**
	 * Specialized cell renderer used in start date column
	 */
	public java.awt.Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {

		// Assumes the table is an IlvJTable; any other JTable throws a ClassCastException here.
		IlvTableColumn ilvtc = ((IlvJTable)table).getTableColumn(column);
		Object node = null;
		
		// A null value clears the text and resets the colors; font and orientation are left from
		// the renderer's previous use.
		if (value != null) {

			SKDUtility skdu = SKDUtility.getSKDUtility();
			
			// BIDI support for column values has to be explicitly set
			// for text that is left to right
			IMXGanttPropertyInfo prop = skdu.getGanttConfigInfo().getActivityPropertyInfo("startTime");
			// The start date text is wrapped with the direction configured for the "startTime"
			// activity property, so left-to-right dates still display correctly in a mirrored
			// table.
			value = skdu.enforceBidiDirection(value.toString(), prop.getTextDirection());			
			this.setValue(value);
											
			// The font is reset to plain each time because the renderer instance is shared across
			// cells and may carry a style from an earlier call.
			Font newFont = new Font(this.getFont().getName(), Font.PLAIN, this.getFont().getSize());
			this.setFont(newFont);
			
			
			//Check if GUI has been mirrored
			if(skdu.isGUIMirrored()) {
				// Both calls are made: the first sets this component, the second also applies the
				// orientation down its hierarchy.
				this.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
				this.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			}
			
			// Pending-reforecast colors apply only to unselected rows, so selection highlighting
			// always wins.
			if (ilvtc instanceof CustomDateStringColumn && !isSelected){
				node = ((CustomDateStringColumn)ilvtc).getGanttConfig().getRow(row);
				// When reforecast colors were set, the table colors must not overwrite them, hence
				// the early return.
				if(this.setColorsForPendingReforecast(node))
					return this;
				else{
					this.setBackground(getTableBackground(table, isSelected));
					this.setForeground(getTableForeground(table, isSelected));	
				}
			} else{
				this.setBackground(getTableBackground(table, isSelected));
				this.setForeground(getTableForeground(table, isSelected));				
		}
		} else {
			this.setValue(null);
			this.setBackground(getTableBackground(table, isSelected));
			this.setForeground(getTableForeground(table, isSelected));
		}
		return this;
	}
}
