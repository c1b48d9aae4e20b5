package psdi.webclient.components;

import psdi.webclient.controls.Table;
import psdi.webclient.system.controller.ComponentInstance;

/*
 * This class overwrites the getDisplay() method of the base ComponentInstance class
 * to hide the button group when its parent table is not expanded.
 */
public class ButtonGroup extends ComponentInstance 
{		

	/**
	 * Returns the CSS display value: an empty string shows the group and "none" hides it.
	 */
	public String getDisplay() 
	{
		String display = "";
		// A tabledetails buttongroup MUST be hidden when the Table is not expanded

		boolean disp = true;
		if (this.getControl().getParentInstance() instanceof Table)
		{
			// Inside a Table the expanded state decides visibility, so a collapsed table hides the
			// group even when its display property is not "false".
			disp = Boolean.parseBoolean(((Table)this.getControl().getParentInstance()).isExpanded());
		}
		// An explicit display property of "false" hides the group in every case.
		disp = disp && !getProperty("display").equals("false");

		display = disp?"":"none";
		return display;
	}

}
