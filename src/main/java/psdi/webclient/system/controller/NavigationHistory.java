package psdi.webclient.system.controller;

/**
 * One record the user viewed in an application: its unique id, by which the application moves
 * back to it, and the label shown for it in the history menu.
 */
public class NavigationHistory
{
	/**
	 * Used as the key to move back to this record; the label is only shown in the menu.
	 */
	private long navigationId;
	private String label;

	public NavigationHistory(long navigationId, String label)
	{
		this.navigationId = navigationId;
		this.label = label;
	}

	public long getNavigationId()
	{
		return navigationId;
	}

	public String getLabel()
	{
		return label;
	}
}
