/*
 * Radio button control that, before rendering, finds the first radio button component under each
 * of its components and pre-renders it. In design mode it also copies the label, or failing that
 * the default label, into the title property.
 */
package psdi.webclient.controls;

import java.util.Iterator;
import java.util.List;

import psdi.webclient.system.controller.ComponentInstance;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.runtime.WebClientRuntime;

/**
 * RadioButton component
 * 
 * Manage rendering for radio button class
 * 
 */

public class RadioButton extends ControlInstance
{
	
	public RadioButton()
	{
		super();
	}
	
	public boolean preRender()
	{
		// Pre-render the radio button component nested under each component
		List sibs = getComponents();
        Iterator i = sibs.iterator();
        while(i.hasNext())
        {
            ComponentInstance component = (ComponentInstance) i.next();
            // The search descends only through the first child at each level, so a branch whose
            // first-child chain holds no radio button component ends at null and is skipped.
            if(component != null)
            	while(component != null && !(component instanceof psdi.webclient.components.RadioButton))
            		if(component.getChildren().size() > 0)
    					component = (ComponentInstance)component.getChildren().get(0);
            		else
            			component = null;
            if(component != null)
            	  ((psdi.webclient.components.RadioButton)component).preRender();
        }
		if(getWebClientSession().getDesignmode())
		{
			String label = getProperty("label");
			String defaultLabel = getProperty("defaultlabel");
			if(!WebClientRuntime.isNull(label))
				setProperty("title", label);
			else if(!WebClientRuntime.isNull(defaultLabel))
				setProperty("title", defaultLabel);
		}
		// Always reports false, whatever the loop or design-mode step did.
		return false;
	}
}
