/*
 * Renders cells of the status column, coloring each activity row by its status. The base renderer
 * runs first to set the default text and colors. When the column is a CustomActivityColumn and the
 * row's node is an MXActivity, those colors are replaced: pending-reforecast colors take priority
 * for unselected rows, then colors looked up from the internal status and data group, otherwise a
 * plain selection or white background.
 */
package com.ibm.tivoli.maximo.skd.applet.graphic.renderer;

import com.ibm.tivoli.maximo.skd.applet.CustomActivityColumn;
import com.ibm.tivoli.maximo.skd.applet.util.SKDConstants;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.model.MXActivity;

import ilog.views.gantt.swing.IlvJTable;
import ilog.views.gantt.swing.IlvTableColumn;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

/**
 * <p>Title: StatusColumnRenderer</p>
 * <p>Description: Class for CustomActivityColumn Renderer
 */
public class StatusColumnRenderer extends SKDDefaultTableCellRenderer {
	
	/**
	 * Specialized Cell renderer for Status column
	 * For each cell it looks up the colors configured for the status value
	 */
	public java.awt.Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
	
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		IlvTableColumn ilvtc = ((IlvJTable)table).getTableColumn(column);
		Object node = null;
		if (ilvtc instanceof CustomActivityColumn ){
			node = ((CustomActivityColumn)ilvtc).getGanttConfiguration().getRow(row);

			if (node instanceof MXActivity){
				
				MXActivity activity =  (MXActivity)node;
				
	            // Selected rows skip the reforecast check, so their selection colors come from the
	            // status path instead; when the check returns true the renderer is returned at
	            // once and the status lookup is skipped.
	            if (!isSelected && this.setColorsForPendingReforecast(node))
					return this;

				String status = (String)activity.getProperty("_INTERNALSTATUS");
				String datagroupname = (String)activity.getProperty("_DATAGROUPNAME");
				
				if (status != null && !status.equals("")) {
					// colors[0] is used as the background and colors[1] as the foreground; a null
					// datagroupname is passed through unchanged.
					Color colors[] = SKDUtility.getSKDUtility().getStatusColors(status, datagroupname);
					this.setBackground(colors[0]);
					this.setForeground(colors[1]);
				}
				else {
					// With a null or empty status only the background is reset, so the foreground
					// keeps whatever the base renderer set.
					if(isSelected)
						this.setBackground(SKDConstants.TABLE_SELECTION_BG_COLOR);
					else
						this.setBackground(Color.WHITE);
				}
			}
			
		}
		
		return this;		
	}
}
