/*
 * Toolbar button control whose display and signature-option checks depend on its tabdisplay
 * property and the current tab. preRender stores the tab check as the string property onthistab,
 * while isVisible uses the base class's disabled state rather than the tab-based override.
 */
package psdi.webclient.controls;

import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.ControlInstance;

public class ToolbarButton extends ControlInstance {

    public ToolbarButton() {
    }

    public boolean isDisabled() {
        return !isToBeDisplayedOnCurrentTab(getProperty("tabdisplay"));
    }

    public boolean preRender() {
        setProperty("onthistab", (!isDisabled()) + "");
        preRenderChecks();
        return false;
    }

    public boolean isVisible() {
        boolean visible = true;
        if (super.isDisabled()) {
            visible = false;
        }
        return visible;
    }
    
    protected boolean hasSigOptionAccess(String sigoption, DataBean dataBean, int row) {
        try {
            AppInstance app = getWebClientSession().getCurrentApp();
            // With no current record on a non-list tab and a local tabdisplay, access is denied
            // only when tabdisplay is MAIN (any case). An exception here also falls through to
            // that rule.
            if (app.onListTab() || !hasLocalProperty("tabdisplay") || getDataBean().getMbo() != null) {
                return super.hasSigOptionAccess(sigoption, dataBean, row);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String tabDisplay = getProperty("tabdisplay");
        if (tabDisplay != null && tabDisplay.equalsIgnoreCase("MAIN")) {
            return false;
        }
        return true;
    }
    
    public void eventCheck() {
    }
}
