package psdi.webclient.controls;

import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.runtime.WebClientRuntime;

/**
 * The frame of one start center portlet: its title, and the portlet while it is on the start
 * center.
 */
public class StartCenterPane extends ControlInstance
{
	private String deletedLayoutId = null;

	/**
	 * Marks the portlet of the layout as taken off the start center.
	 */
	public void setPortletDeleted(String layoutId)
	{
		// Any non-null id marks the portlet deleted, and nothing here clears it again.
		deletedLayoutId = layoutId;
		setChangedFlag();
	}

	public boolean isPortletDeleted()
	{
		return deletedLayoutId != null;
	}

	/**
	 * Removes the portlet's control from the pane and its page.
	 */
	public void removePortletInstance(PortletDataInstance portlet)
	{
		WebClientRuntime.getWebClientRuntime().removeControl(portlet);
		// The changed flag makes the pane draw again without the portlet.
		setChangedFlag();
	}
}
