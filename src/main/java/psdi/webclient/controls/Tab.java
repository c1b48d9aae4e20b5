package psdi.webclient.controls;

import psdi.webclient.system.controller.DatasrcInstance;

/**
 * One tab of a tab group; its contents show only while it is the group's current tab.
 */
public class Tab extends DatasrcInstance
{
	/**
	 * True when this tab is the current tab of its group.
	 */
	public boolean isCurrent()
	{
		// A tab outside a TabGroup is never current.
		return getParentInstance() instanceof TabGroup && ((TabGroup) getParentInstance()).getCurrentTab() == this;
	}
}
