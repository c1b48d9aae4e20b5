package psdi.mbo;

import java.io.Serializable;
import java.util.Map;

/**
 * The values of one record as MboSetData copied them.
 */
public class MboData implements Serializable
{
    private final Map<String, MboValueData> values;

    MboData(Map<String, MboValueData> values)
    {
        this.values = values;
    }

    /**
     * The value of the attribute, or null where it was not copied.
     */
    public MboValueData getMboValueData(String attribute)
    {
        // The name is upper-cased before lookup, so keys are expected in upper case; a null name
        // throws NullPointerException.
        return values.get(attribute.toUpperCase());
    }
}
