package psdi.webclient.system.controller;

/**
 * What the error icon of a container shows for one error level: the type name ("warning",
 * "error", "question", "smartfill"), the tooltip text and the event that a click on the icon
 * sends, which opens the error of the bound component (BoundComponentInstance.popexception).
 */
public class ContainerErrorInfo
{
	public static final String POP_EXCEPTION_EVENT = "popexception";

	private String type;
	private String tooltip;

	public ContainerErrorInfo(String type, String tooltip)
	{
		this.type = type;
		this.tooltip = tooltip;
	}

	public String getType()
	{
		return type;
	}

	public String getTooltip()
	{
		return tooltip;
	}

	/**
	 * Every error level sends the same event; only the type and tooltip differ from one instance
	 * to another.
	 */
	public String getImageEvent()
	{
		return POP_EXCEPTION_EVENT;
	}
}
