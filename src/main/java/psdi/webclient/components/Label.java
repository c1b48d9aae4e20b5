/*
 * A data-bound label that decides in hasChanged whether it must be redrawn. On a table row it
 * re-reads its value only when its row is the bean's current row. The wrapText overloads wrap text
 * using settings taken from the label's own properties or from the web client properties.
 */
package psdi.webclient.components;

import psdi.webclient.system.controller.BoundComponentInstance;
import psdi.webclient.system.runtime.WebClientRuntime;

public class Label extends BoundComponentInstance
	{
    public boolean hasChanged()
        {
        // The base result is not used; only the expression below decides what this method returns.
        super.hasChanged();

        if (bound && isOnTableRow())
            {
            int row = getDataBeanRow();

            // check to make sure the change was for the correct row/column
            if (row >= 0 && row == dataBean.getCurrentRow())
                {
                // The previous value is kept before the cache is refreshed so the two can be
                // compared: null to null counts as unchanged, and null to any text counts as
                // changed.
                String oldValue = cachedDataValue;
                cachedDataValue = getString();

                // did the data change
                if (getWebClientSession().getAccessibilityMode() || !ignoreDataChange)
                	{
                	if (oldValue == null) 
                		{
                		dataChanged = cachedDataValue != null;
                		}
                	else 
                		{
                		dataChanged = !oldValue.equals(cachedDataValue);
                		}
                	}
                }
            else
                {
                // Rows other than the bean's current row never report a data change.
                dataChanged = false;
                }
            }

        // Any one of these forces a redraw: a required or readonly change (unless
        // ignorerequiredchange is "true"), a data change, any property change, a change to the
        // control's display property, or any non-empty clickablestate, which alone makes every
        // call report a change.
        boolean changed =   (hasRequiredChanged()  && !getProperty("ignorerequiredchange").equals("true"))
						 || hasReadonlyChanged()	  && !getProperty("ignorerequiredchange").equals("true")
						 || dataChanged
						 || hasAnyPropertyChanged()
						 || getControl().hasPropertyChanged("display")
			             || !getProperty("clickablestate").equals("");
						 
					     
						

		    // The control's own change state is also folded in, so a changed control redraws the
		    // label even when nothing here changed.
		    return changed || getControl().hasChanged();
	}
    
    public String wrapText(String text)
    {
		// The wrap properties are read again on each call.
		
		int wrapInt = 75;
    	// The length starts at 75. The component's wraplength is passed as the default for
    	// webclient.wraplength, so the system property wins when it is set.
    	String wrap = getProperty("wraplength");
    	
    	wrap = WebClientRuntime.getWebClientProperty("webclient.wraplength", wrap);

    	if (!WebClientRuntime.isNull(wrap))
		{
			try 
			{
				// For example, "40" gives 40, while "abc" throws and leaves 75.
				wrapInt = Integer.parseInt(wrap);
			} 
			catch (NumberFormatException numEx) 
			{
				// Ignore this one it is a safe default
			}
		}
    	
		// Both flags start from web client properties, defaulting to true and false, and are
		// overridden by the component's own canbreakwords and addhyphentobreak when set;
		// Boolean.valueOf makes anything but "true" (in any case) false.
		boolean canBreakWords = Boolean.valueOf(
				WebClientRuntime.getWebClientProperty("webclient.canbreakwords", "true")).booleanValue();
		String localCanBreak = this.getProperty("canbreakwords");
		if (!WebClientRuntime.isNull(localCanBreak))
		{
			canBreakWords = Boolean.valueOf(localCanBreak).booleanValue();
		}
		
		boolean hyphenBreaks = Boolean.valueOf(
				WebClientRuntime.getWebClientProperty("webclient.addhyphentobreak", "false")).booleanValue();
		String localHyphenBreak = this.getProperty("addhyphentobreak");
		if (!WebClientRuntime.isNull(localHyphenBreak))
		{
			hyphenBreaks = Boolean.valueOf(localHyphenBreak).booleanValue();
		}
		
    	return WebClientRuntime.wrapText(text, wrapInt, canBreakWords, hyphenBreaks);
    }

    /**
     * Resolves the flags the same way as the other overload, but the break point comes from the
     * caller instead of wraplength.
     */
    public String wrapText(String text, int breakPoint)
    {
		boolean canBreakWords = Boolean.valueOf(
				WebClientRuntime.getWebClientProperty("webclient.canbreakwords", "true")).booleanValue();
		String localCanBreak = this.getProperty("canbreakwords");
		if (!WebClientRuntime.isNull(localCanBreak))
		{
			canBreakWords = Boolean.valueOf(localCanBreak).booleanValue();
		}
		
		boolean hyphenBreaks = Boolean.valueOf(
				WebClientRuntime.getWebClientProperty("webclient.addhyphentobreak", "false")).booleanValue();
		String localHyphenBreak = this.getProperty("addhyphentobreak");
		if (!WebClientRuntime.isNull(localHyphenBreak))
		{
			hyphenBreaks = Boolean.valueOf(localHyphenBreak).booleanValue();
		}
		
    	return WebClientRuntime.wrapText(text, breakPoint, canBreakWords, hyphenBreaks);
    }
    
    

    }
