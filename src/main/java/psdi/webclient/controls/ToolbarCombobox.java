/*
 * Data-source control that asks to be rendered only when its combobox text has changed since the
 * last preRender. setToolBarComboText must be called first, because preRender reads that
 * component.
 */
package psdi.webclient.controls;

import psdi.webclient.components.ToolbarComboboxText;
import psdi.webclient.system.controller.DatasrcInstance;

public class ToolbarCombobox extends DatasrcInstance {

    ToolbarComboboxText toolbarComboboxText = null;

    String textValue = "";

    public ToolbarCombobox() {
    }

    public boolean preRender() {
        String currentText = toolbarComboboxText.getString();
        if (currentText == null) {
            currentText = "";
        }
        // Null text counts as empty, so null followed by "" returns false, while "A" followed by
        // "B" returns true.
        boolean pre = !currentText.equals(textValue);
        textValue = currentText;
        return pre;
    }

    public void setToolBarComboText(ToolbarComboboxText tbText) {
        toolbarComboboxText = tbText;
    }
}
