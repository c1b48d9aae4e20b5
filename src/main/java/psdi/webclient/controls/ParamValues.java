/*
 * Sets the control's label just before rendering: the localized type when the current
 * application's "showallcontrols" value is "true", otherwise an empty string.
 */
package psdi.webclient.controls;

import java.lang.reflect.InvocationTargetException;

import psdi.webclient.system.controller.ControlInstance;

public class ParamValues extends ControlInstance
{
    /**
     * Render method to render the contols on a page
     */
    @Override
    public int render() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
    {
        String showAllControls = (String)getWebClientSession().getCurrentApp().get("showallcontrols");

        // Comparing from the literal means a missing value simply blanks the label.
        if ("true".equals(showAllControls))
        {
            setProperty("label", getLocalizedType());
        }
        else
        {
            setProperty("label", "");
        }

        return super.render();
    }
}
