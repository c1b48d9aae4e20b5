/*
 * Builds the cache's map from each object structure's upper-case name to its info, read through
 * MicUtil.select. Each detail row becomes a MosDetailInfo holding its primary key attributes and
 * excluded columns, and a second pass hangs each one under its parent object, leaving a tree
 * rooted at the top object. getInstance hands out one lazily created cache.
 */
package psdi.iface.mic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import psdi.iface.mos.MosDetailInfo;
import psdi.util.MXException;

/**
 * The object structures, by name, each with the tree of its objects.
 */
public class ObjectStructureCache extends MicCache<ObjectStructureInfo>
{
    private static ObjectStructureCache instance;

    private ObjectStructureCache()
    {
    }

    /**
     * Synchronized so that two first callers cannot each create a cache.
     */
    public static synchronized ObjectStructureCache getInstance()
    {
        if (instance == null)
            instance = new ObjectStructureCache();
        return instance;
    }

    public String getName()
    {
        return "OBJECTSTRUCTURE";
    }

    public ObjectStructureInfo getStructure(String mosName)
    {
        return get(mosName);
    }

    protected Map<String, ObjectStructureInfo> load() throws MXException
    {
        Map<String, ObjectStructureInfo> structures = map();
        for (Map<String, Object> row : MicUtil.select("select intobjectname, classname, defclass from maxintobject"))
        {
            String name = ((String) row.get("INTOBJECTNAME")).toUpperCase();
            Map<String, MosDetailInfo> byObject = new HashMap<String, MosDetailInfo>();
            List<MosDetailInfo> all = new ArrayList<MosDetailInfo>();
            for (Map<String, Object> d : MicUtil.select("select objectname, parentobjname, relation from maxintobjdetail"
                + " where intobjectname = ? order by objectorder, maxintobjdetailid", name))
            {
                String object = ((String) d.get("OBJECTNAME")).toUpperCase();
                List<String> keys = new ArrayList<String>();
                // Only attributes with a key sequence count, in that order; a list left empty
                // makes MicSetIn.keyWhere throw nokeys.
                for (Map<String, Object> k : MicUtil.select("select attributename from maxattribute where objectname = ?"
                    + " and primarykeycolseq is not null order by primarykeycolseq", object))
                    keys.add(((String) k.get("ATTRIBUTENAME")).toUpperCase());
                String parent = (String) d.get("PARENTOBJNAME");
                MosDetailInfo detail = new MosDetailInfo(object, parent == null ? null : parent.toUpperCase(), (String) d.get("RELATION"), keys);
                for (Map<String, Object> c : MicUtil.select("select name from maxintobjcols where intobjectname = ? and objectname = ?"
                    + " and intobjfldtype = 'EXCLUDE'", name, object))
                    detail.getExcluded().add(((String) c.get("NAME")).toUpperCase());
                byObject.put(object, detail);
                all.add(detail);
            }
            MosDetailInfo primary = null;
            // A primary detail becomes the top (if several, the last one wins); any other detail
            // whose parent object is not in the structure is linked nowhere, so it never takes
            // part in processing.
            for (MosDetailInfo detail : all)
            {
                if (detail.isPrimaryTable())
                    primary = detail;
                else if (byObject.containsKey(detail.getParentObjectName()))
                    byObject.get(detail.getParentObjectName()).getChildren().add(detail);
            }
            // A structure without a top object is not put in the map at all.
            if (primary != null)
                structures.put(name, new ObjectStructureInfo(name, (String) row.get("CLASSNAME"), (String) row.get("DEFCLASS"), primary));
        }
        return structures;
    }
}
