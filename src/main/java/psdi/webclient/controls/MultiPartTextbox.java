package psdi.webclient.controls;

import java.lang.reflect.InvocationTargetException;

import psdi.webclient.system.controller.ControlInstance;

public class MultiPartTextbox extends ControlInstance
{

    boolean overridden = false;
    public MultiPartTextbox()
    {
    }

    /**
     * Render method to render the contols on a page
     */
    @Override
    public int render() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
    {
        //
        // If a readonly key has not been set, we need to check it from the inputmode property
        // and set it accordingly. If its readonly, we also copy inputmode to descinputmode which by default
        // would be editable
        //
        if(overridden || (!hasLocalProperty("descinputmode") && !hasLocalProperty("descreadonly")))
        {
            String sInputMode = getProperty("inputmode");
            // This is a substring test, so any inputmode value containing "readonly" counts.
            if (sInputMode.indexOf("readonly") > -1)
            {
                setProperty("descinputmode",sInputMode);
                setProperty("descreadonly","true");
                overridden = true;
            }
            else
            {
                removeProperty("descreadonly");
                removeProperty("descinputmode");
            }
        }

        return super.render();
    }   
}
