package psdi.webclient.controls;

import psdi.webclient.system.controller.BaseInstance;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.PageInstance;
import psdi.webclient.system.runtime.WebClientRuntime;

/**
 * A group of tabs of which one, the current tab, shows its contents. The first tab group of a page
 * is the page's main group: its current tab's "type" (list, insert, or main when none) is kept in
 * the page as "currentapptabtype". A group with style "wizard" registers itself as the page's
 * wizard.
 */
public class TabGroup extends ControlInstance
{
	private Tab currentTab = null;
	private Tab changeToTab = null;

	/**
	 * Makes the tab named by the "currenttab" property, or else the first visible tab, current.
	 */
	public void initialize()
	{
		super.initialize();
		PageInstance page = getPage();
		// Only the first tab group to initialize on a page becomes its main group.
		if (page.get("apptabgroup") == null)
			page.put("apptabgroup", this);
		// A later wizard group replaces an earlier one under "wizard".
		if ("wizard".equalsIgnoreCase(getProperty("style")))
			page.put("wizard", this);
		// This is skipped when a tab is already current, so initializing again keeps the user's
		// tab.
		if (currentTab == null)
		{
			String start = getProperty("currenttab");
			// An unknown currenttab (return 2) falls back to the first visible tab.
			if (WebClientRuntime.isNull(start) || setCurrentTab(start) != 1)
				gotofirsttab();
		}
	}

	public Tab getCurrentTab()
	{
		return currentTab;
	}

	/**
	 * The tab the group last switched to, until the group renders.
	 */
	public Tab getChangeToTab()
	{
		return changeToTab;
	}

	/**
	 * Switches to the given tab of this group.
	 */
	public void setCurrentTab(Tab tab)
	{
		setCurrentTab(tab, false);
	}

	/**
	 * Switches to the given tab of this group; with force the switch happens even when the tab is
	 * already current, so the tab is drawn again.
	 */
	public void setCurrentTab(Tab tab, boolean force)
	{
		// Tabs of another group are ignored.
		if (tab == null || tab.getParentInstance() != this)
			return;
		if (tab == currentTab && !force)
			return;
		PageInstance page = getPage();
		// a tab other than the page's first gets its controls when it is first shown
		if (!page.isThisTabProcessed(tab.getId()))
			page.processTabs(getWebClientSession(), page.getAppInstance().getAppDescriptor().getTabElement(tab.getId()), tab.getId(), tab, true);
		// Both tabs are redrawn: the old one to hide, the new one to show.
		Tab oldTab = currentTab;
		currentTab = tab;
		// changeToTab holds until render clears it.
		changeToTab = tab;
		if (oldTab != null)
			oldTab.setNeedsRender(true);
		tab.setNeedsRender(true);
		setProperty("currenttab", tab.getId());
		setNeedsRender(true);
		// Only the main group records currentapptabtype. A tab with no type counts as "main".
		if (page.get("apptabgroup") == this)
		{
			String type = tab.getProperty("type");
			page.put("currentapptabtype", WebClientRuntime.isNull(type) ? "main" : type);
		}
	}

	/**
	 * Switches to the tab whose id or type is given. Returns 1 when this group holds such a tab,
	 * 2 otherwise.
	 */
	public int setCurrentTab(String tabType)
	{
		if (WebClientRuntime.isNull(tabType))
			return 2;
		for (BaseInstance child : getChildren())
		{
			// Id or type is matched case-insensitively, and the first match in child order wins.
			if (child instanceof Tab && (tabType.equalsIgnoreCase(child.getId()) || tabType.equalsIgnoreCase(child.getProperty("type"))))
			{
				setCurrentTab((Tab) child);
				return 1;
			}
		}
		return 2;
	}

	/**
	 * Switches to the first visible tab of the group.
	 */
	public int gotofirsttab()
	{
		for (BaseInstance child : getChildren())
		{
			if (child instanceof Tab && child.isVisible())
			{
				setCurrentTab((Tab) child);
				return 1;
			}
		}
		// The return is 1 even when no tab is visible, and the current tab then stays as it was.
		return 1;
	}

	public int render() throws NoSuchMethodException, IllegalAccessException, java.lang.reflect.InvocationTargetException
	{
		int ret = super.render();
		// The value is cleared after super.render, so the render still sees the switch.
		changeToTab = null;
		return ret;
	}
}
