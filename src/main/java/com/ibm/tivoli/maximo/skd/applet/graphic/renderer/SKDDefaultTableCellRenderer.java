/*
 * Base cell renderer for the scheduler tables; the priority, highlight and date renderers extend
 * it and reuse its colour helpers. For a plain JTable it defers wholly to Swing's default
 * renderer. For an IlvJTable it fills resource and activity columns: ROOT and dummy rows get blank
 * text, other values get the text direction configured for their property, and the font is made
 * plain. Unselected activity rows may take pending-reforecast PM colours from
 * setColorsForPendingReforecast; all other cells get the table's normal or selection colours.
 */
package com.ibm.tivoli.maximo.skd.applet.graphic.renderer;

import com.ibm.tivoli.maximo.skd.applet.CustomActivityColumn;
import com.ibm.tivoli.maximo.skd.applet.CustomResourceColumn;
import com.ibm.tivoli.maximo.skd.applet.util.SKDPMUtility;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.model.IMXGanttPropertyInfo;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXResource;

import ilog.views.gantt.swing.IlvJTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.UUID;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table Cell Renderer Used for SKD/MSD for default Columns
 */
public class SKDDefaultTableCellRenderer extends DefaultTableCellRenderer 
{
	private static final long serialVersionUID = UUID.randomUUID().hashCode();

	
	
	/**
	 * Selection colours for selected cells and the table's own colours otherwise;
	 * getTableForeground follows the same rule.
	 */
	protected Color getTableBackground(JTable table, boolean isSelected) 
	{
		return isSelected ? table.getSelectionBackground(): table.getBackground();
	}

	protected Color getTableForeground(JTable table, boolean isSelected) 
	{	
		return isSelected ? table.getSelectionForeground(): table.getForeground();
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,int row, int column) 
	{
		if (!(table instanceof IlvJTable))
		{
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
		
		// The custom column object gives access to the Gantt configuration that maps a view row to
		// its node.
		Object  cac = ((IlvJTable)table).getTableColumn(column);
        SKDUtility skdu = SKDUtility.getSKDUtility();
        if (cac instanceof CustomResourceColumn) 
        {
        	
        	Object node = ((CustomResourceColumn)cac).getGanttConfiguration().getRow(row);
            String propertyName = ((CustomResourceColumn)cac).getColumn().getIdentifier().toString();
            // Resource columns look up their property info through the activity property table;
            // the result may be null and is checked before use.
            IMXGanttPropertyInfo propInfo =  skdu.getGanttConfigInfo().getActivityPropertyInfo(propertyName);
            
        	if (node instanceof MXResource) 
        	{
        		MXResource activity = (MXResource)node;
        		Boolean dummy		= (Boolean)activity.getProperty("_DUMMY");
				String id			= activity.getID();
        		
				// The ID comparison ignores case, so 'root' also counts; ROOT and dummy resources
				// show empty text.
				if ((id!=null && id.equalsIgnoreCase("ROOT")) || (dummy!=null && dummy.booleanValue())) 
				{
					value="";
				}
				
				
				
				// A resource node left null is rendered with blank text.
				setValue(value);
				// Only non-null values get a text direction and the plain font, and the value is
				// set again after the direction is enforced.
				if(value != null) 
				{
					if (propInfo != null) {
						value = skdu.enforceBidiDirection(value.toString(), propInfo.getTextDirection());
					}
				
					setValue(value);		
					Font newFont = new Font(getFont().getName(),Font.PLAIN,getFont().getSize());
					setFont(newFont);
				}
        	}				
		}
        
        if (cac instanceof CustomActivityColumn) 
        {		
            String propertyName = ((CustomActivityColumn)cac).getColumn().getIdentifier().toString();
            IMXGanttPropertyInfo propInfo =  skdu.getGanttConfigInfo().getActivityPropertyInfo(propertyName);
        	Object node = ((CustomActivityColumn)cac).getGanttConfiguration().getRow(row);
			
        	if (node instanceof MXActivity) 
        	{
        		MXActivity activity = (MXActivity)node;
        		Boolean dummy		= (Boolean)activity.getProperty("_DUMMY");
				String id			= (String)activity.getID();
        		
				// The same blanking rule as for resources, applied before the direction step so
				// that ROOT and dummy rows show an empty string.
				if ((id!=null && id.equalsIgnoreCase("ROOT")) || (dummy!=null && dummy.booleanValue())) 
				{
					value="";
				}
        	}
				
			if (propInfo != null && value != null) 
			{
				value = skdu.enforceBidiDirection(value.toString(), propInfo.getTextDirection());
			}
				
			// Unlike the resource branch, the text and plain font are set for every
			// activity-column cell, including rows that are not activities.
			setValue(value);		
			Font newFont = new Font(getFont().getName(),Font.PLAIN,getFont().getSize());
			setFont(newFont);
			
			// Only unselected activity rows return here; selected rows and non-activity rows fall
			// through to the colouring below.
			if (node instanceof MXActivity) 
			{
				if(!isSelected) 
				{
					if(setColorsForPendingReforecast(node)) {
						return this;
					}

					setBackground(getTableBackground(table, isSelected));
					setForeground(getTableForeground(table, isSelected));
					
					return this;
				}
			}
        }		
		// Reached by resource columns, selected rows and any other column type.
		setBackground(getTableBackground(table, isSelected));
		setForeground(getTableForeground(table, isSelected));
		
		return this;	
	}


	
	/**
	 * Changes the renderer to a color which indicates the reforecast is pending on them
	 * @param node the current MXActivity node
	 * @return true if the pending was set, else false
	 */
	public boolean setColorsForPendingReforecast(Object node) 
	{

		if (node instanceof MXActivity) 
		{
			SKDUtility skdu = SKDUtility.getSKDUtility();

			MXActivity activity = (MXActivity)node;
			String id			= (String)activity.getID();
			Object objectName = activity.getProperty("_OBJECTNAME");
			
			// The ROOT node and nodes without an ID never get reforecast colours.
			if (id!=null && !id.equalsIgnoreCase("ROOT")) 
			{
				if (objectName != null && objectName.equals("PM")) 
				{
					// REFORECAST must hold a Boolean; the colours apply only when it is TRUE and
					// SKDPMUtility reports a pending reforecast.
					Object flag = activity.getProperty("REFORECAST");
					if(flag != null) 
					{			
						boolean reforcastOn = ((Boolean)flag).equals(Boolean.TRUE);
	
						if (reforcastOn) 
						{
							if (SKDPMUtility.getSKDPMUtility().isPMPendingReforecast(activity)) 
							{
								// colors[0] is the background and colors[1] the foreground of the
								// pending-reforecast status.
								Color colors[] = skdu.getStatusColors("reforecastpending", "pm");
								setBackground(colors[0]);	
								setForeground(colors[1]);
								
								return true;
							}
						}
					}
				}
			}
		}

		// On false nothing has been changed, so callers must set their own colours.
		return false;
	}
}
