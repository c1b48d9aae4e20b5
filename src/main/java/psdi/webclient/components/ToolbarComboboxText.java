/*
 * Supplies the text shown in a toolbar combobox. At initialize it registers itself with its
 * control when that control is a ToolbarCombobox. getString returns the current query's
 * description, or its name, when the control's event is "query", and the control's label
 * otherwise.
 */
package psdi.webclient.components;

import psdi.webclient.controls.ToolbarCombobox;
import psdi.webclient.system.controller.BoundComponentInstance;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.runtime.BidiClientUtils;

public class ToolbarComboboxText extends BoundComponentInstance
{
    public ToolbarComboboxText()
    {
    }

    public void initialize()
    {
        // The parent initialize runs first, so getControl() is ready before registration.
        super.initialize();
        ControlInstance control = getControl();
        // A control of any other type is not told about this text component.
        if(control instanceof ToolbarCombobox)
            ((ToolbarCombobox)control).setToolBarComboText(this);
    }

    public String getString()
    {
        if(getControl().getProperty("event").equals("query"))
        {
            String result = getWebClientSession().getCurrentApp().getAppBean().getCurrentQueryDescription();
            // A null or empty query description falls back to the current query name.
            if(result == null || result.equals(""))
                result = getWebClientSession().getCurrentApp().getAppBean().getCurrentQueryName();
            // Bidirectional text attributes are applied to whichever value was chosen, but only
            // when bidi support is enabled.
            if(BidiClientUtils.isBidiEnabled())
                result = BidiClientUtils.applyBidiAttributes("QUERY", "DESCRIPTION", result, getWebClientSession().getMXSession());
            return result;
        } else
        {
            return getControl().getProperty("label");
        }
    }
}
