package psdi.webclient.controls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import psdi.webclient.system.controller.BaseInstance;
import psdi.webclient.system.controller.MenuInstance;

/**
 * A toolbar whose buttons open a menu built from the toolbar's other children: each child that is
 * not a button becomes a menu item firing its own event.
 */
public class DynamicToolbar extends Toolbar
{
	/**
	 * One menu holding an item for every child that is not a toolbar button.
	 */
	public ArrayList<MenuInstance> getMenuOptions()
	{
		ArrayList<MenuInstance> menus = new ArrayList<MenuInstance>();
		// All items go into the one menu "menu0", so the list always holds exactly one menu. The
		// menu is empty when every child is a button.
		MenuInstance menu = new MenuInstance("menu0", false, "", this, "parentsouthwest", "menu0", true);
		for (BaseInstance child : getChildren())
		{
			if (child instanceof ToolbarButton)
				continue;
			Map<String, String> item = new HashMap<String, String>();
			item.put("id", child.getId());
			item.put("text", child.getProperty("label"));
			item.put("mxevent", child.getProperty("mxevent"));
			item.put("eventvalue", child.getProperty("eventvalue"));
			// The child's id is given as both id and component, so the item's event names the
			// child.
			item.put("component", child.getId());
			menu.addMenuItem(item);
		}
		menus.add(menu);
		return menus;
	}
}
