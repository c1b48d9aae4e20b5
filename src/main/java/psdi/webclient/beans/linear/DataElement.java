package psdi.webclient.beans.linear;

import com.ibm.json.java.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import psdi.mbo.MboRemote;

/**
 * One stretch of a linear item, from a start to an end measure, with the attribute values shown
 * on it. Its JSON is {"startM", "endM", "label" (where a label attribute is named), and the
 * values}.
 */
public class DataElement
{
    /**
     * The record is read only for the label, when the JSON is made.
     */
    private final MboRemote mbo;
    private final double startM;
    private final double endM;
    private String startMAttr;
    private String endMAttr;
    private String labelAttr;
    /**
     * Values come out in the order they were put.
     */
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public DataElement(MboRemote mbo, double startM, double endM)
    {
        this.mbo = mbo;
        this.startM = startM;
        this.endM = endM;
    }

    public double getStartM()
    {
        return startM;
    }

    public double getEndM()
    {
        return endM;
    }

    public void setStartMAttr(String startMAttr)
    {
        this.startMAttr = startMAttr;
    }

    public void setEndMAttr(String endMAttr)
    {
        this.endMAttr = endMAttr;
    }

    /**
     * The attribute of the element's record whose value labels the element.
     */
    public void setLabelAttr(String labelAttr)
    {
        this.labelAttr = labelAttr;
    }

    public void put(String name, String value)
    {
        values.put(name, value);
    }

    /**
     * An element of no length (start and end the same, both 0) shows nothing.
     */
    public boolean isEmpty()
    {
        // A stretch such as 5 to 5 has no length, yet it is not empty here.
        return startM == 0 && endM == 0;
    }

    public JSONObject toJSON()
    {
        JSONObject val = new JSONObject();
        val.put("startM", Double.valueOf(startM));
        val.put("endM", Double.valueOf(endM));
        if (startMAttr != null)
            val.put("startMAttr", startMAttr);
        if (endMAttr != null)
            val.put("endMAttr", endMAttr);
        if (labelAttr != null)
        {
            try
            {
                // The label is read from the record when the JSON is made, not when the attribute
                // is set.
                val.put("label", mbo.getString(labelAttr));
            }
            catch (Exception e)
            {
                // A failed read gives an empty label, so the rest of the element's JSON is still
                // made.
                val.put("label", "");
            }
        }
        // Values go in last: a value named "startM", "endM" or "label" replaces that key.
        val.putAll(values);
        return val;
    }
}
