/*
 * Colours priority cells by priority and data group on top of the base renderer's output, then
 * lets pending-reforecast PM colours override them for unselected rows. Priority colouring is
 * skipped while the utility reports that status colours are in use, but the reforecast override
 * applies either way.
 */
package com.ibm.tivoli.maximo.skd.applet.graphic.renderer;

import com.ibm.tivoli.maximo.skd.applet.CustomActivityColumn;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.model.MXActivity;

import ilog.views.gantt.swing.IlvJTable;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

public class PriorityColumnRenderer  extends SKDDefaultTableCellRenderer 
{
	
	public PriorityColumnRenderer() 
	{
		super();
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,int row, int column) 
	{
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        Object cac = ((IlvJTable)table).getTableColumn(column);
        SKDUtility skdu = SKDUtility.getSKDUtility();
        
        if (cac instanceof CustomActivityColumn) 
        {
			Object node = ((CustomActivityColumn)cac).getGanttConfiguration().getRow(row);
			if (node instanceof MXActivity) 
			{
				MXActivity activity = (MXActivity)node;
				String id			= activity.getID();
				String priority 	= (String)activity.getProperty("_PRIORITY");
				String datagroupname= (String)activity.getProperty("_DATAGROUPNAME");
				Boolean dummy		= (Boolean)activity.getProperty("_DUMMY");
				Color[] colors;
				if(!skdu.usingStatusColors())
				{	
					// ROOT and dummy rows look up colours with an empty group name; other rows use
					// the group name lower-cased, or an empty name when it is missing.
					if(dummy != null && dummy.booleanValue() || id!=null && id.equalsIgnoreCase("ROOT") ) {
						datagroupname = "";
					}
					else {
						if(datagroupname != null) {
							datagroupname = datagroupname.toLowerCase();
						}
						else {
							datagroupname="";
						}	
					}
					
					// colors[0] is used as the background and colors[1] as the foreground.
					colors = skdu.getPriorityColors(priority,datagroupname);
					
					// Without a priority, ROOT and dummy rows turn white and other rows take only
					// the background colour, keeping the base foreground; with a priority both
					// colours apply.
					if (priority == null || priority.equals("")) 
					{
						if (dummy!=null && dummy.booleanValue() || id!=null && id.equalsIgnoreCase("ROOT")) {
							setBackground(Color.WHITE);	
						}
						else {
							setBackground(colors[0]);
						}
					}
					else 
					{
						setBackground(colors[0]);
						setForeground(colors[1]);
					}
				}
				if (!isSelected) 
				{
					// Whether or not the override applied, the component is returned as coloured
					// so far.
					if(setColorsForPendingReforecast(node)) {
						return this;
					}
				}
			}
        }
		return this;
	}
}
