/*
 * Listens for row-selection changes in a schedule chart's resource table. It records the selected
 * rows as range strings in the shared GanttConfigManager's pending changes, then applies them.
 * Nothing is recorded when no pending-changes object exists.
 */
package com.ibm.tivoli.maximo.skd.applet.event;

import com.ibm.tivoli.maximo.skd.applet.model.config.GanttConfigManager;

import ilog.views.gantt.IlvScheduleChart;

import java.util.ArrayList;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ResourceTableListSelectionListener implements
		ListSelectionListener 
{
	IlvScheduleChart chart = null;
	
	public ResourceTableListSelectionListener(IlvScheduleChart chart)
	{
		this.chart= chart;
	}
	
	public void valueChanged(ListSelectionEvent e) {
		
		
		// With nothing selected, both indexes are -1 and an empty list is stored.
		int minSelectionIndex = chart.getTable().getSelectionModel().getMinSelectionIndex();
		int maxSelectionIndex = chart.getTable().getSelectionModel().getMaxSelectionIndex();
		GanttConfigManager configManager = GanttConfigManager.getGanttConfigManager();
		if(configManager.getGanttConfigChanges() == null)
			return;
		
	    ArrayList<String> selectedResources = new ArrayList<String>();
	    if (minSelectionIndex >=0 && maxSelectionIndex >=0)
	    {
		    // startRange..endRange is the run of consecutive selected rows being built. Worked
		    // example: rows 0, 1, 2 and 4 selected give "0-2" when row 4 breaks the run, and then
		    // "4" after the loop.
		    int startRange=minSelectionIndex, endRange=minSelectionIndex, i=minSelectionIndex;
			for (i=minSelectionIndex; i<=maxSelectionIndex; i++)
			{
				boolean select = chart.getTable().getSelectionModel().isSelectedIndex(i);
				if (select && i!=endRange)
				{
					if (i == endRange + 1) //selecting next row, thus increasing the endRange
						endRange = i;
					else //selection in between jumps from endRange+1 to i, so store startRange and endRange and set them as this row
					{
						if (startRange == endRange)
							selectedResources.add(""+startRange);
						else
							selectedResources.add(startRange+"-"+endRange);
						startRange = i;
						endRange = i;
					}
				}
			} //end for
			// The final run is flushed here. It always ends at the max index, because that row is
			// selected.
			if (endRange == maxSelectionIndex) { //store at the end the last value
				if (startRange == endRange)
					selectedResources.add(""+startRange);
				else
					selectedResources.add(startRange+"-"+endRange);
			}
	    }			
		configManager.getGanttConfigChanges().setSelectedResources(selectedResources);
		configManager.applyChanges();
		
	}

}
