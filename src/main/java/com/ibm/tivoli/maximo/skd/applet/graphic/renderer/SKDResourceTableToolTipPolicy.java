package com.ibm.tivoli.maximo.skd.applet.graphic.renderer;

import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.model.MXResource;

import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.swing.IlvJTable;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.table.TableColumn;

/**
 * <p>Title: SKDResourceTableToolTipPolicy</p>
 * <p>Description: Class used to set the tool tip text on cells of the resource tree table</p>
 */

public class SKDResourceTableToolTipPolicy implements IlvJTable.ToolTipPolicy {

	 /**
	  * The getToolTipLocation method is used to get the Tool Tip based on the table position.  
	  * If this policy returns null, the tool tip is rendered at its default location (immediately below the cell).
	  * This method does not provide a means to disable showing the tool tip at a particular location. To do that, see the getToolTipText method. 
	  * If you wish to disable showing a tool tip, return null from that method.
	  * @param gantt
	  * @param event
	  * @param rowIndex
	  * @param columnIndex
	  * @return Point
	  */
	public Point getToolTipLocation(IlvJTable gantt, MouseEvent event,
			int rowIndex, int columnIndex) {
		// Returning null leaves placement to the table, which shows the tip just below the cell.
		return null;
	}

	/**
	 * The getToolTipText method is used to get the text for the tool tip based on the table position.
	 * To disable showing a tool tip for a particular cell, return null.
	 * @param gantt
	 * @param event
	 * @param activity
	 * @param cellName
	 * @param rowIndex
	 * @param columnIndex
	 * @return String
	 */
	public String getToolTipText(IlvJTable gantt, MouseEvent event,
			IlvHierarchyNode activity, String cellName, int rowIndex,
			int columnIndex) {
		
		// Builds an HTML tip with one "header: value" line per table column; only MXResource rows
		// add lines, so any other node yields an empty HTML body.
		SKDUtility skdu = SKDUtility.getSKDUtility();		
		String tiptext = "<HTML>";
		
		// In a mirrored GUI the whole body is wrapped in a right-aligned paragraph, closed again
		// before the end tag.
		if(skdu.isGUIMirrored())
			tiptext += "<p align='right'>";		
		
		String pairs= "";
		int noOfColumnsToCheck = gantt.getColumnCount();
		
				
		// With zero columns the loop is skipped and the tip is just the empty HTML wrapper.
		if(noOfColumnsToCheck > 0)
		{
			for ( int i = 0; i < noOfColumnsToCheck; i++ )
			{
				TableColumn tc =  gantt.getColumn(i);
				// Column identifiers are cast to String, so every column of this table must use a
				// String identifier or the cast fails.
				String activitypropname = (String)tc.getIdentifier();			
				
				if(activity instanceof MXResource){
					// the "Name" column is read from the "name" property
					if(activitypropname.equalsIgnoreCase("Name"))
						activitypropname = "name";	
					
					MXResource resource = (MXResource)activity;
					String columnName = tc.getHeaderValue().toString();
					// A missing property is shown as an empty value rather than the text "null".
					Object prop = resource.getProperty(activitypropname);
					if(prop == null) {
						prop = "";
					}
					
					// We need to modify the colon based on orientation as well as the Bidi attribute
					if(skdu.isGUIMirrored()) {
						// With BIDI enabled the header still comes first and the text engine
						// reorders it; without BIDI the value and header are swapped by hand so
						// they read right to left.
						if(skdu.isBIDIEnabled()) {
							// An empty pairs string marks the first line, so no leading break is
							// added; a real first value that is itself empty does not affect this,
							// since the header is always appended.
							if(pairs.equals(""))
								pairs += columnName+" :"+prop;
							else
								pairs += "<br>"+columnName+" :"+prop;
						}
						else {
							if(pairs.equals(""))
								pairs += prop+" :"+columnName;
							else
								pairs += "<br>"+prop+" :"+columnName;
						}
					}
					else {
						// Left-to-right lines put the break after each entry except the last
						// column, e.g. three columns give "A: 1<br>B: 2<br>C: 3".
						pairs += (columnName+": "+ prop);
						if(!(i==noOfColumnsToCheck-1))
							pairs += "<br>";
					}
					
				}
								
			}
			
		}
	

		tiptext += pairs;
		
		if(skdu.isGUIMirrored())
			tiptext += "</p>";
		
		tiptext += "</HTML>";				
		
		return tiptext;
	}

}
