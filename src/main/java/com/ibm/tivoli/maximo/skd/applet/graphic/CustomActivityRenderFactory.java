package com.ibm.tivoli.maximo.skd.applet.graphic;

import com.ibm.tivoli.maximo.skd.applet.graphic.renderer.CustomActivityRenderer;
import com.ibm.tivoli.maximo.skd.applet.graphic.renderer.CustomMilestoneRenderer;
import com.ibm.tivoli.maximo.skd.applet.graphic.renderer.CustomPMActivityRenderer;
import com.ibm.tivoli.maximo.skd.applet.graphic.renderer.CustomSummaryRenderer;
import com.ibm.tivoli.maximo.skd.model.MXActivity;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.graphic.IlvDefaultActivityRendererFactory;
import ilog.views.gantt.graphic.renderer.IlvActivityRenderer;

/**
 * Gantt renderer factory that swaps in custom renderers for leaf, milestone and parent activities,
 * and a per-activity renderer for PM records.
 */
public class CustomActivityRenderFactory extends IlvDefaultActivityRendererFactory {
	/**
	 * Constructor.
	 *
	 * @param hChart the hierarchy chart
	 */
	public CustomActivityRenderFactory(IlvHierarchyChart hChart) {
		super(hChart);
		// The shared renderers are installed at construction, so every activity not matched below
		// draws with them through the default factory.
		setLeafActivityRenderer(new CustomActivityRenderer());
		setMilestoneRenderer(new CustomMilestoneRenderer());
		setParentActivityRenderer(new CustomSummaryRenderer());
	}


	/**
	 * Creates an activity renderer for a given activity.
	 * PM activities get a dedicated renderer; all others use the default factory.
	 *
	 * @param activity the activity
	 * @return an activity renderer used to display the specified activity
	 */
	public IlvActivityRenderer createActivityRenderer(IlvActivity activity) {
		if (activity instanceof MXActivity) {
			MXActivity mactivity = (MXActivity)activity;

			// The "_OBJECTNAME" property is read as a String; a non-String value would make this
			// cast fail.
			String objectname = (String)mactivity.getProperty("_OBJECTNAME");
			// The match ignores case and a null name falls through, so activities without the
			// property get the default renderers.
			if ((objectname != null) && objectname.equalsIgnoreCase("PM")) {
				// A new renderer is built for each PM activity because it is constructed around
				// that activity.
				return new CustomPMActivityRenderer(activity);
			}
		}
		return super.createActivityRenderer(activity);
    }
}
