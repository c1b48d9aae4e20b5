/*
 * Turns a tooltip property written as a message lookup into its message text once, at
 * initialization, and stores the text back in the property.
 */
package psdi.webclient.components;

import psdi.webclient.system.controller.BoundComponentInstance;
import psdi.webclient.system.runtime.WebClientRuntime;

public class Image extends BoundComponentInstance 
{	
	public void initialize()
	{
		super.initialize();
		
		String tooltip = this.getProperty("tooltip");
		
		// Only a "#" after the first character triggers the lookup; other values stay literal.
		if (!WebClientRuntime.isNull(tooltip) && tooltip.indexOf("#")>0)
		{		
			String[] checkedMsgPair = WebClientRuntime.breakupMsgLookup(tooltip);
			tooltip = this.getWebClientSession().getMaxMessage(checkedMsgPair[0], checkedMsgPair[1]).getMessage();
			setProperty("tooltip",tooltip);
		}	

	}
}
