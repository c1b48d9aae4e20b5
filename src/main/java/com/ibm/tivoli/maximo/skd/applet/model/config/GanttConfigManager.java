package com.ibm.tivoli.maximo.skd.applet.model.config;

import com.ibm.tivoli.maximo.skd.model.GanttConfigChanges;

/**
 * Process-wide holder of the current config changes. The single instance is created when the class
 * loads and is shared through getGanttConfigManager.
 */
public class GanttConfigManager {
	private static GanttConfigManager ganttConfigManager = new GanttConfigManager();

	private SKDViewerConfigQThread viewerConfigQThread = null;

	private GanttConfigChanges ganttConfigChanges = null;

	public static GanttConfigManager getGanttConfigManager() {
		return ganttConfigManager;
	}

	public GanttConfigChanges getGanttConfigChanges() {
		return ganttConfigChanges;
	}


	public void setGanttConfigChanges(GanttConfigChanges ganttConfigChanges) {
		this.ganttConfigChanges = ganttConfigChanges;
	}

	public void setSKDViewerConfigQThread(SKDViewerConfigQThread viewerConfigQThread) {
		this.viewerConfigQThread = viewerConfigQThread;
	}

	//Hands the current config changes to the config thread, which sends them asynchronously.
	//The thread waits while there are no changes and wakes up to send them when a change comes in.
	public void applyChanges() {
		// Until a config thread is registered, changes stay here and nothing is sent.
		if(viewerConfigQThread != null) {
			viewerConfigQThread.setConfigChanges(ganttConfigChanges);
		}
	}

}
