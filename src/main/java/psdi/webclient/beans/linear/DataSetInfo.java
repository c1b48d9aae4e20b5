/*
 * Builds a tree of dataset descriptions from one parsed JSON object: the constructor copies the
 * string fields as given, fills the attribute list and label map only when their keys are present,
 * and recurses into each children entry to build the subtree.
 */
package psdi.webclient.beans.linear;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * How one dataset of the linear view is made, read from /WEB-INF/linearDataSetInfo.json:
 * {"name", "class" (the DataSet class, DataSet where none), "relationship" (from the parent
 * record to the dataset's records), "idAttr", "labelAttr", "descriptionAttr", "startMAttr",
 * "endMAttr", "elementAttributes": [...], "attributeLabels": {attribute: label},
 * "children": [dataset, ...]}.
 */
class DataSetInfo
{
    final String name;
    final String className;
    final String relationship;
    final String idAttr;
    final String labelAttr;
    final String descriptionAttr;
    final String startMAttr;
    final String endMAttr;
    final List<String> elementAttributes = new ArrayList<String>();
    /**
     * Labels keep the order in which the JSON object's key set yields them.
     */
    final Map<String, String> attributeLabels = new LinkedHashMap<String, String>();
    final List<DataSetInfo> children = new ArrayList<DataSetInfo>();

    DataSetInfo(JSONObject obj)
    {
        // An absent key leaves its field null, while a value that is not a string throws
        // ClassCastException here.
        name = (String)obj.get("name");
        className = (String)obj.get("class");
        relationship = (String)obj.get("relationship");
        idAttr = (String)obj.get("idAttr");
        labelAttr = (String)obj.get("labelAttr");
        descriptionAttr = (String)obj.get("descriptionAttr");
        startMAttr = (String)obj.get("startMAttr");
        endMAttr = (String)obj.get("endMAttr");
        JSONArray attrs = (JSONArray)obj.get("elementAttributes");
        if (attrs != null)
            for (Object attr : attrs)
                elementAttributes.add((String)attr);
        JSONObject labels = (JSONObject)obj.get("attributeLabels");
        if (labels != null)
            for (Object key : labels.keySet())
                attributeLabels.put((String)key, (String)labels.get(key));
        // Each child goes through this same constructor, so nesting follows the JSON, and a child
        // that is not an object throws ClassCastException.
        JSONArray kids = (JSONArray)obj.get("children");
        if (kids != null)
            for (Object kid : kids)
                children.add(new DataSetInfo((JSONObject)kid));
    }

    List<DataSetInfo> getChildren()
    {
        // Callers get a read-only view of the backing list, so they cannot add or remove children.
        return Collections.unmodifiableList(children);
    }
}
