package psdi.webclient.system.erm;

import java.util.List;

import org.w3c.dom.Element;

import psdi.webclient.system.runtime.BindingDefinition;

/**
 * A control of the presentation that binds an attribute of an entity: its element, the binding
 * that names the attribute, the ids of the tabs it sits in (outermost first) and the table
 * that holds it, if any.
 */
public class UIERMBoundControl
{
	private final Element controlElement;
	private final BindingDefinition bindDefinition;
	/**
	 * Stored as given, not copied, so a later change to the caller's list shows here.
	 */
	private final List<String> tabList;
	private final Element containingTable;

	/**
	 * The tab list and the table may be null; only the element and the binding are always
	 * expected.
	 */
	public UIERMBoundControl(Element controlElement, BindingDefinition bindDefinition, List<String> tabList, Element containingTable)
	{
		this.controlElement = controlElement;
		this.bindDefinition = bindDefinition;
		this.tabList = tabList;
		this.containingTable = containingTable;
	}

	public Element getControlElement()
	{
		return controlElement;
	}

	public BindingDefinition getBindDefinition()
	{
		return bindDefinition;
	}

	/**
	 * Null when the control is on no tab.
	 */
	public List<String> getTabList()
	{
		return tabList;
	}

	/**
	 * Null when the control is not in a table.
	 */
	public Element getContainingTable()
	{
		return containingTable;
	}
}
