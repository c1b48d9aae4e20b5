/*
 * Builds an HTML tool tip that lists, for each column of the activity table, the column header and
 * the matching property of the row's activity. Column identifiers Start, End and Name are mapped
 * to the startTime, endTime and name properties, and the column identified HIGHLIGHTED is left
 * out. Start and end dates are formatted with the user's locale and time zone and, when BIDI is
 * enabled, given the text direction of endTime. In a mirrored GUI each pair becomes a
 * right-aligned paragraph; otherwise pairs are separated by line breaks. Rows that are not
 * activities yield an empty HTML body.
 */
package com.ibm.tivoli.maximo.skd.applet.graphic.renderer;

import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.model.IMXGanttPropertyInfo;
import com.ibm.tivoli.maximo.skd.model.MXActivity;

import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.swing.IlvJTable;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.table.TableColumn;

/**
 * Used to get the tool tip policy for SKD.
 */
public class SKDActivityTableToolTipPolicy implements IlvJTable.ToolTipPolicy 
{

	/**
	 * returns 'null', so no location is imposed on the tool tip
	 */
	public Point getToolTipLocation(IlvJTable table, MouseEvent event,
			int rowIndex, int columnIndex) 
	{
		// return null not to impose any location and keep Swing one
		return null;

	}

	/**
	 * the text to appear in the tooltip
	 */
	public String getToolTipText(IlvJTable table, MouseEvent event, IlvHierarchyNode row, 
			String value, int rowIndex,	int columnIndex) 
	{	
		SKDUtility skdu = SKDUtility.getSKDUtility();
		String tiptext = "<HTML>";
		if(skdu.isGUIMirrored()) {
			tiptext += "";
		}
		
		
		
		String pairs	= "";
		// With no columns the tip is just the empty HTML wrapper.
		int noOfColumnsToCheck = table.getColumnCount();
		if(noOfColumnsToCheck>0) {		
			for (int i = 0; i < noOfColumnsToCheck; i++) 
			{
				TableColumn tc 	= table.getColumn(i);
				// Column identifiers must be Strings; the header value, not the identifier, is
				// what the user sees.
				String activitypropname = (String)tc.getIdentifier();
				if(!activitypropname.equalsIgnoreCase("HIGHLIGHTED")) 
				{
					if (row instanceof MXActivity) 
					{
						if(activitypropname.equalsIgnoreCase("Start") )
						{
							activitypropname = "startTime";
						}
						if(activitypropname.equalsIgnoreCase("End") )
						{
							activitypropname = "endTime";
						}
						if(activitypropname.equalsIgnoreCase("Name") )
						{
							activitypropname = "name";
						}			
						MXActivity activity = 	(MXActivity)row;
						String columnName 	= 	tc.getHeaderValue().toString();
						Object prop 		= 	activity.getProperty(activitypropname);
						
						// Start and end properties must hold Dates; each is replaced by a display
						// string built for the user's locale and time zone.
						if(activitypropname.equalsIgnoreCase("startTime") || activitypropname.equalsIgnoreCase("endTime") )
						{
							Object objectName = activity.getProperty("_OBJECTNAME");
							Object grpName = activity.getProperty("_DATAGROUPNAME");
							if (
								SKDUtility.getSKDUtility().areServerAndUserTZDifferent() &&
								((objectName != null && objectName.equals("PM")) ||
								(grpName != null && grpName.equals("PM"))) 
							   )
							{
								prop = skdu.getSKDFormat().dateTimeToDisplayString((Date)prop, skdu.getUserLocale(), skdu.getUserTimeZone());			
							}
							else
							{
								prop = skdu.getSKDFormat().dateTimeToDisplayString((Date)prop, skdu.getUserLocale(), skdu.getUserTimeZone());			
							}
							
					 		if (skdu.isBIDIEnabled()) 
							{
								// The endTime property info supplies the direction for both start
								// and end values.
								IMXGanttPropertyInfo propinfo =  (SKDUtility.getSKDUtility().getGanttConfigInfo()).getActivityPropertyInfo("endTime");
								prop = SKDUtility.getSKDUtility().enforceBidiDirection((String)prop, propinfo.getTextDirection());
							}
						}
						
						// A missing property shows as an empty value after its header.
						if(prop == null) 
						{
							prop = "";
						}
						
						if (skdu.isGUIMirrored()) 
						{
							// With BIDI on, the header comes first as 'Name :value'; without it
							// the order flips to 'value :Name'. Both are right-aligned.
							if (skdu.isBIDIEnabled()) 
							{
								pairs += "<p style='text-align:right'>" + columnName + " :" + prop + "</p>";
							}
							else
							{
									pairs += "<p style='text-align:right'>" + prop + " :" + columnName + "</p>";	
							}
						}
						else 
						{
							pairs += columnName + ": " + prop;
							// The break is left out only after the last column index, so columns
							// Name and Start give 'Name: X<br>Start: Y'. If the last column is
							// HIGHLIGHTED, the preceding pair keeps its trailing break.
							if(i!=noOfColumnsToCheck-1) 
							{
								pairs += "<br>";
							}
						}				
					}
				}
			}
		}
		tiptext +=pairs;
		tiptext += "</HTML>";
		return tiptext;
	}
}
