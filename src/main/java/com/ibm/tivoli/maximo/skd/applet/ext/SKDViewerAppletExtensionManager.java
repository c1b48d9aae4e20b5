/*
 * Creates a single shared manager on first request and fills it from the applet's UI info. Each
 * listed extension class is instantiated through its no-argument constructor and filed by the
 * interfaces it implements. Renderers then walk the two lists through the iterator getters. The
 * lists are filled only once, when the manager is made.
 */
package com.ibm.tivoli.maximo.skd.applet.ext;

import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.model.ISKDUIInfo;
import com.ibm.tivoli.maximo.skd.model.SKDViewerAppletExtensionInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * The viewer's extensions: the classes that the server's user interface information names, in the
 * order of their names, made once. A class that cannot be made is left out.
 */
public class SKDViewerAppletExtensionManager {

	private static SKDViewerAppletExtensionManager manager = null;

	private List<SKDActivityBar> activityBars = new ArrayList<SKDActivityBar>();
	private List<SKDActivityMilestone> activityMilestones = new ArrayList<SKDActivityMilestone>();

	/**
	 * Synchronized so that concurrent first calls make and load only one manager. If the applet or
	 * its UI info is still unset on that first call, the manager stays empty for good, because
	 * later calls find it non-null and skip loading.
	 */
	public static synchronized SKDViewerAppletExtensionManager getSKDViewerAppletExtensionManager() {
		if (manager == null) {
			manager = new SKDViewerAppletExtensionManager();
			SKDUtility skdu = SKDUtility.getSKDUtility();
			if (skdu.getApplet() != null && skdu.getApplet().getSKDUIInfo() != null)
				manager.load(skdu.getApplet().getSKDUIInfo());
		}
		return manager;
	}

	private void load(ISKDUIInfo uiInfo) {
		if (uiInfo.getSKDAppletExtensionInfoSet() == null)
			return;
		// The TreeSet copy orders the infos by their natural ordering and drops any that compare
		// equal, so such duplicates are instantiated once.
		for (SKDViewerAppletExtensionInfo info : new TreeSet<SKDViewerAppletExtensionInfo>(uiInfo.getSKDAppletExtensionInfoSet())) {
			try {
				Object extension = Class.forName(info.getClassName()).getDeclaredConstructor().newInstance();
				// A class implementing both interfaces is added to both lists; one implementing
				// neither is created but kept nowhere.
				if (extension instanceof SKDActivityBar)
					activityBars.add((SKDActivityBar) extension);
				if (extension instanceof SKDActivityMilestone)
					activityMilestones.add((SKDActivityMilestone) extension);
			} catch (Exception e) {
				// A missing class, a missing no-argument constructor or a throwing constructor is
				// logged, and the loop carries on with the next info.
				SKDUtility.getSKDUtility().logMessage("The extension " + info.getClassName() + " is left out.", e);
			}
		}
	}

	public Iterator<SKDActivityBar> getActivityBarRenderers() {
		return activityBars.iterator();
	}

	public Iterator<SKDActivityMilestone> getActivityMilestoneRenderers() {
		return activityMilestones.iterator();
	}
}
