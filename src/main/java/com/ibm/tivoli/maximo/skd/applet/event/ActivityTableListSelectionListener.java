/*
 * Listens for row-selection changes in a Gantt chart's table. It records the selected rows as
 * compact range strings in the shared GanttConfigManager's pending changes, then applies them.
 * Nothing is recorded when the manager has no pending-changes object.
 */
package com.ibm.tivoli.maximo.skd.applet.event;

import com.ibm.tivoli.maximo.skd.applet.model.config.GanttConfigManager;

import ilog.views.gantt.IlvGanttChart;

import java.util.ArrayList;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ActivityTableListSelectionListener implements ListSelectionListener 
{
	private IlvGanttChart gChart = null;
	
	public ActivityTableListSelectionListener(IlvGanttChart gChart)
	{
		this.gChart = gChart;
	}
	
	public void valueChanged(ListSelectionEvent e) 
	{
		
		// Both indexes are -1 when no row is selected, and the list is then sent empty, which
		// clears the stored selection.
		int minSelectionIndex = gChart.getTable().getSelectionModel().getMinSelectionIndex();
		int maxSelectionIndex = gChart.getTable().getSelectionModel().getMaxSelectionIndex();
		GanttConfigManager configManager = GanttConfigManager.getGanttConfigManager();
		if(configManager.getGanttConfigChanges() == null)
			return;
		
	    ArrayList<String> selectedActivities = new ArrayList<String>();
	    if (minSelectionIndex >=0 && maxSelectionIndex >=0)
	    {
		    // Worked example: with rows 2, 3, 5, 7 and 8 selected, the loop yields "2-3", "5" and
		    // "7-8". A run of one row is written as a single number.
		    int startRange=minSelectionIndex, endRange=minSelectionIndex, i=minSelectionIndex;
			for (i=minSelectionIndex; i<=maxSelectionIndex; i++)
			{
				boolean select = gChart.getTable().getSelectionModel().isSelectedIndex(i);
				if (select && i!=endRange)
				{
					if (i == endRange + 1) //selecting next row, thus increasing the endRange
						endRange = i;
					else //selection in between jumps from endRange+1 to i, so store startRange and endRange and set them as this row
					{
						if (startRange == endRange)
							selectedActivities.add(""+startRange);
						else
							selectedActivities.add(startRange+"-"+endRange);
						startRange = i;
						endRange = i;
					}
				}
			} //end for
			// The last run is written after the loop. The max selection index is itself selected,
			// so the open run has always reached it by this point.
			if (endRange == maxSelectionIndex) { //store at the end the last value
				if (startRange == endRange)
					selectedActivities.add(""+startRange);
				else
					selectedActivities.add(startRange+"-"+endRange);
			}
	    }			
		configManager.getGanttConfigChanges().setSelectedActivities(selectedActivities);
		configManager.applyChanges();
	}
}
