/*
 * Resizes a bound text area from the current event's value string, read as one leading character,
 * a width, a colon, a height and one trailing character; an empty height falls back to "100". Any
 * exception is swallowed and the method still returns 1.
 */
package psdi.webclient.components;

import psdi.webclient.system.controller.BoundComponentInstance;
import psdi.webclient.system.runtime.WebClientRuntime;

/** 
 * Resize text area
 * <p>
 * Component and Instance
 */
public class TextArea extends BoundComponentInstance {

//*************************************************************************************************************************************************
//* Resize text area 
//*************************************************************************************************************************************************

	public int resize() {
		try {
			String sizes = getWebClientSession().getCurrentEvent().getValueString();
			// Requires the colon at index 2 or later, so a value such as "[300:200]" yields width
			// "300" and height "200", while "[3:]" yields width "3" and an empty height that
			// becomes "100".
			if (!WebClientRuntime.isNull(sizes) && sizes.indexOf(":") > 1) {
				String width = sizes.substring(1, sizes.indexOf(":"));
				String height = sizes.substring(sizes.indexOf(":") +1, sizes.length() -1);
				if (width.equals("")) {
					width = "100";
				}
				setProperty("width",width);
				if (height.equals("")) {
					height = "100";
				}
				setProperty("height",height);
			}
		} catch (Exception ex) { }
		return 1;
	}
	
}
