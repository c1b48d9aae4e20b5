package psdi.webclient.components;

import psdi.webclient.controls.Combobox;
import psdi.webclient.system.controller.BoundComponentInstance;
import psdi.webclient.system.runtime.WebClientRuntime;

/**
 * Shows a combobox-bound value as its display text. getString looks up the stored key in the
 * Combobox control's display-value map and falls back to the raw value when there is no entry. It
 * remembers the last key and its result, so repeated calls with the same value skip the lookup.
 */
public class ComboboxText extends BoundComponentInstance {

    // Caches the last looked-up key and its display value.
    private String lastUsedKey = null, lastReturnedValue = null;

    public String getString() {
        String trueValue = super.getString();

        // Values that isNull flags are returned unchanged, without touching the cache.
        if (WebClientRuntime.isNull(trueValue)) {
            return trueValue;
        }

        if (getControl() instanceof Combobox) {

            // The lookup runs only when the key differs from the cached one: "A" then "A" reuses
            // the cached text, while a following "B" resets the cache to null and looks up again.
            if (lastUsedKey == null || lastUsedKey.equals(trueValue) == false) {
                lastUsedKey = trueValue;
                lastReturnedValue = null;
                if (((Combobox) getControl()).getDisplayValues().containsKey(trueValue)) {
                    lastReturnedValue = (String) ((Combobox) getControl()).getDisplayValues().get(trueValue);
                }
            }
        }

        // A null cache, as left by a missing map entry, means the stored key itself is returned.
        if (lastReturnedValue != null) {
            return lastReturnedValue;
        }

        return trueValue;
    }
}
