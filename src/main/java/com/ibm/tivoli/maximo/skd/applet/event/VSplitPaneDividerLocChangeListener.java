/*
 * Records the vertical split pane's new divider location in the shared GanttConfigManager's
 * pending changes and applies them. It skips this when no pending-changes object exists.
 */
package com.ibm.tivoli.maximo.skd.applet.event;

import com.ibm.tivoli.maximo.skd.applet.model.config.GanttConfigManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class VSplitPaneDividerLocChangeListener implements
		PropertyChangeListener 
{	
	public void propertyChange(PropertyChangeEvent e) 
	{
		GanttConfigManager configManager = GanttConfigManager.getGanttConfigManager();
		if(configManager.getGanttConfigChanges() == null)
			return;
		
		// The new value must be an Integer, or the cast throws.
		configManager.getGanttConfigChanges().setVSplitPaneDividerLocation((Integer)e.getNewValue());
		configManager.applyChanges();
	}
}
