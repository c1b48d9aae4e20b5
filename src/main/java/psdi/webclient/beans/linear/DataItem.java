/*
 * Models one row of a linear view. It holds an id, label and tooltip read from the data set's
 * configured attributes on an Mbo, plus DataElement ranges, each with start and end measures and
 * locale-formatted attribute values. Callers fill it through updateFromMbo and addElement, can
 * test a new range against the stored ones, and turn it into JSON for the client. Related items
 * sit in a lazily created list guarded by the instance lock.
 */
package psdi.webclient.beans.linear;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import psdi.mbo.MboRemote;
import psdi.mbo.MboValueData;
import psdi.util.MXException;
import psdi.util.MXFormat;

public class DataItem {
    private final Locale locale;
    private String id;
    /**
     * Id without the suffix that updateFromMbo may append.
     */
    private String baseId;
    private String label;
    private String tooltip;
    private List<DataElement> elements = new ArrayList<>();
    /**
     * Null until the first addRelated call.
     */
    private List<DataItem> related;
    private MboRemote mbo;

    public DataItem(String id, String label, Locale locale) {
        this.id = id;
        this.baseId = id;
        this.label = label;
        this.locale = locale;
    }

    public DataItem(DataSet dataSet, MboRemote mbo) throws RemoteException, MXException {
        locale = dataSet.getLocale();
        updateFromMbo(dataSet, mbo);
    }

    public void updateFromMbo(DataSet dataSet, MboRemote mbo) throws RemoteException, MXException {
        updateFromMbo(dataSet, mbo, null);
    }

    /**
     * When the data set has no id attribute, id and baseId keep their previous values. The suffix
     * is added only to id: an id attribute value of A1 with suffix -2 gives id A1-2 and baseId A1.
     */
    public void updateFromMbo(DataSet dataSet, MboRemote mbo, String idSuffix) throws RemoteException, MXException {
        this.mbo = mbo;

        if (dataSet.idAttr != null) {
            this.id = mbo.getString(dataSet.idAttr);
            this.baseId = id;
            if (idSuffix != null) {
                id += idSuffix;
            }
        }
        // The label falls back to baseId, so an appended suffix never appears in it.
        label = (dataSet.labelAttr == null || dataSet.labelAttr.equals(dataSet.idAttr)) ? baseId : mbo.getString(dataSet.labelAttr);
        tooltip = dataSet.descriptionAttr == null ? null : mbo.getString(dataSet.descriptionAttr);
    }

    public String getId() {
        return id;
    }

    public String getBaseId() {
        return baseId;
    }

    public Locale getLocale() {
        return locale;
    }

    public MboRemote getMbo() {
        return mbo;
    }

    public List<DataElement> getElements() {
        return elements;
    }

    protected void reset() {
        cleanup();
    }

    /**
     * The related list is emptied but kept, so getRelated then returns an empty array rather than
     * null.
     */
    public void cleanup() {
        elements.clear();
        if (related != null) {
            related.clear();
        }
    }

    public void add(DataElement element) {
        if (!element.isEmpty()) {
            elements.add(element);
        }
    }

    public DataElement addElement(DataSet dataSet, MboRemote mbo) throws RemoteException, MXException {
        return addElement(mbo, dataSet.startMAttr, dataSet.endMAttr, dataSet.elementAttributes);
    }

    /**
     * Measures come from the data set's own start and end attributes; the names passed in are only
     * stored on the element afterwards.
     */
    public DataElement addElement(DataSet dataSet, MboRemote mbo, String startMAttr, String endMAttr) throws RemoteException, MXException {
        DataElement element = addElement(mbo, dataSet.startMAttr, dataSet.endMAttr, dataSet.elementAttributes);
        element.setStartMAttr(startMAttr);
        element.setEndMAttr(endMAttr);
        return element;
    }

    private DataElement addElement(MboRemote mbo, String startMAttr, String endMAttr, List<String> elementAttributes) throws RemoteException, MXException {
        DataElement element = new DataElement(mbo, mbo.getDouble(startMAttr), mbo.getDouble(endMAttr));

        for (String attrName : elementAttributes) {
            MboValueData data = mbo.getMboValueData(attrName);
            // Null attributes are left out of the element.
            if (!data.isNull()) {
                String value;
                // format numeric values for the locale, take all other types as they are
                switch (data.getTypeAsInt()) {
                    case 6:
                    case 7:
                    case 19:
                        value = MXFormat.intToString(data.getDataAsInt(), locale);
                        break;
                    case 8:
                    case 9:
                    case 11:
                        value = MXFormat.doubleToString(data.getDataAsDouble(), locale);
                        break;
                    default:
                        value = data.getData();
                }
                element.put(attrName, value);
            }
        }
        // An element that reports itself empty is returned to the caller but not kept.
        add(element);
        return element;
    }

    public JSONObject toJSON() {
        JSONObject val = new JSONObject();
        val.put("id", id);
        val.put("label", label);
        // The tooltip key is always written, as an empty string when it is missing or equal to the
        // label; elements is written only when there are some.
        if (tooltip != null && !tooltip.equals(label)) {
            val.put("tooltip", tooltip);
        } else {
            val.put("tooltip", "");
        }

        if (!elements.isEmpty()) {
            JSONArray values = new JSONArray(elements.size());
            for (DataElement value : elements) {
                values.add(value.toJSON());
            }
            val.put("elements", values);
        }
        return val;
    }

    @Override
    public String toString() {
        JSONObject json = toJSON();
        try {
            // Indented output, falling back to the compact form if serializing fails.
            return json.serialize(true);
        } catch (IOException e) {
            return json.toString();
        }
    }

    public boolean hasOverlapWith(DataSet dataSet, MboRemote mbo) throws RemoteException, MXException {
        double start = mbo.getDouble(dataSet.startMAttr);
        double end = mbo.getDouble(dataSet.endMAttr);
        for (DataElement value : elements) {
            double startM = value.getStartM();
            double endM = value.getEndM();
        
            // Overlap means the new start or end lies strictly inside a stored range, or both ends
            // match it exactly. With a stored 10 to 20, the range 15 to 25 overlaps, 20 to 30 only
            // touches and does not, and 5 to 25, which encloses it, does not either.
            if ((start > startM && start < endM) ||
                    (end > startM && end < endM) ||
                    (start == startM && end == endM)) { //stand alone range
                return true;
            }
        }
        return false;
    }

    public synchronized void addRelated(DataItem item) {
        if (related == null) {
            related = new ArrayList<>();
        }
        related.add(item);
    }

    /**
     * Returns null if nothing was ever added, otherwise a fresh array copy of the list.
     */
    public synchronized DataItem[] getRelated() {
        if (related == null) {
            return null;
        }

        return related.toArray(new DataItem[0]);
    }
}
