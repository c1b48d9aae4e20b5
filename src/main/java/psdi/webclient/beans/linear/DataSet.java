package psdi.webclient.beans.linear;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.lang.reflect.Constructor;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * A dataset of the linear view: the records that its info's relationship reaches from the
 * parent record, one item each (by default), and the child datasets its info names. A dataset
 * made with its parent's own info stands for one record of the parent's set and has no set of
 * its own. The JSON is the item's ({"id", "label", "tooltip", "elements"}) with "attributes"
 * (the attribute labels, unless excluded), "items" and "children" ({name: dataset}).
 */
class DataSet extends DataItem
{
    protected final RESTClientSession session;
    protected final MboRemote parentMbo;
    protected final DataSetInfo setInfo;
    protected final DataSet parent;
    protected MboSetRemote mboSet;
    protected boolean loaded = false;
    protected List<DataItem> items = new ArrayList<DataItem>();
    protected final Map<String, DataSet> children = new LinkedHashMap<String, DataSet>();
    protected final String idAttr;
    protected final String labelAttr;
    protected final String descriptionAttr;
    protected final String startMAttr;
    protected final String endMAttr;
    protected final List<String> elementAttributes;
    protected final Map<String, String> attributeLabels;
    protected boolean excludeAttributeMapFromJSON = false;

    public DataSet(RESTClientSession session, MboRemote parentMbo, DataSetInfo setInfo, DataSet parent)
    throws MXException, RemoteException
    {
        // The id and label start as the info's name.
        super(setInfo.name, setInfo.name, localeOf(session));
        this.session = session;
        this.parentMbo = parentMbo;
        this.setInfo = setInfo;
        this.parent = parent;
        idAttr = setInfo.idAttr;
        labelAttr = setInfo.labelAttr;
        descriptionAttr = setInfo.descriptionAttr;
        startMAttr = setInfo.startMAttr;
        endMAttr = setInfo.endMAttr;
        // These are copies, so a dataset's changes never reach the shared info or other datasets.
        elementAttributes = new ArrayList<String>(setInfo.elementAttributes);
        attributeLabels = new LinkedHashMap<String, String>(setInfo.attributeLabels);
    }

    private static Locale localeOf(RESTClientSession session)
    {
        // Without user info, the JVM's default locale is used.
        return session.getUserInfo() == null ? Locale.getDefault() : session.getUserInfo().getLocale();
    }

    /**
     * Reads the dataset's records (once, until cleanup): an item for each, then the children.
     */
    public void loadData()
    throws MXException, RemoteException
    {
        if (loaded)
            return;
        // This is set before reading. A call made again during the load returns at once, and a
        // load that throws is not tried again until cleanup.
        loaded = true;
        // A set already given is kept. A dataset with its parent's own info reads no relationship:
        // it stands for one record of the parent.
        if (mboSet == null && setInfo.relationship != null && (parent == null || parent.setInfo != setInfo))
            mboSet = parentMbo.getMboSet(setInfo.relationship);
        items = new ArrayList<DataItem>();
        // Only a plain DataSet makes an item per record; subclasses leave items empty and fill
        // them their own way.
        if (mboSet != null && getClass() == DataSet.class)
        {
            MboRemote mbo;
            // Reading stops when getMbo returns null, past the last record.
            for (int i = 0; (mbo = mboSet.getMbo(i)) != null; i++)
            {
                DataItem item = new DataItem(this, mbo);
                item.addElement(this, mbo);
                items.add(item);
            }
        }
        // Children are loaded even when there is no set.
        loadChildren();
    }

    /**
     * Makes a dataset for each child info, from the same parent record, and loads it.
     */
    public void loadChildren()
    throws MXException, RemoteException
    {
        children.clear();
        for (DataSetInfo childInfo : setInfo.getChildren())
        {
            // Children get the same parent record as this dataset, not one of this dataset's
            // records.
            DataSet child = create(session, parentMbo, childInfo, this);
            putChild(childInfo.name, child);
            child.loadData();
        }
    }

    /**
     * A dataset of the class that the info names.
     */
    static DataSet create(RESTClientSession session, MboRemote parentMbo, DataSetInfo info, DataSet parent)
    throws MXException, RemoteException
    {
        // Where the info names no class, a plain DataSet is made.
        if (info.className == null)
            return new DataSet(session, parentMbo, info, parent);
        try
        {
            // The class name is taken relative to this package, so only classes of it can be
            // named.
            Class<?> c = Class.forName(DataSet.class.getPackage().getName() + "." + info.className);
            // The class needs exactly this four-argument constructor; setAccessible lets a
            // non-public one be used.
            Constructor<?> ctor = c.getDeclaredConstructor(RESTClientSession.class, MboRemote.class, DataSetInfo.class, DataSet.class);
            ctor.setAccessible(true);
            return (DataSet)ctor.newInstance(session, parentMbo, info, parent);
        }
        catch (ReflectiveOperationException e)
        {
            // An MXException thrown by the constructor also arrives here, wrapped, as the cause.
            throw new IllegalArgumentException("No linear dataset class " + info.className, e);
        }
    }

    protected void putChild(String id, DataSet dataSet)
    {
        children.put(id, dataSet);
    }

    /**
     * The child dataset of that name, or null.
     */
    public DataSet getDataSet(String name)
    {
        return children.get(name);
    }

    public JSONObject toJSON()
    {
        JSONObject val = super.toJSON();
        if (!excludeAttributeMapFromJSON && !attributeLabels.isEmpty())
        {
            JSONObject labels = new JSONObject();
            labels.putAll(attributeLabels);
            val.put("attributes", labels);
        }
        // An empty "items" or "children" key is left out, not written as empty.
        if (items != null && !items.isEmpty())
        {
            JSONArray list = new JSONArray(items.size());
            for (DataItem item : items)
                list.add(item.toJSON());
            val.put("items", list);
        }
        if (!children.isEmpty())
        {
            JSONObject kids = new JSONObject();
            for (Map.Entry<String, DataSet> child : children.entrySet())
                kids.put(child.getKey(), child.getValue().toJSON());
            val.put("children", kids);
        }
        return val;
    }

    /**
     * Forgets the records read, so that the next loadData reads them again.
     */
    public void cleanup()
    {
        super.cleanup();
        for (DataSet child : children.values())
            child.cleanup();
        children.clear();
        if (items != null)
            items.clear();
        // The set is dropped so that the next loadData reads the relationship again.
        mboSet = null;
        loaded = false;
    }
}
