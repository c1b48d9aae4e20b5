package psdi.iface.mos;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An object of an object structure (MAXINTOBJDETAIL): its parent object and the relationship
 * from the parent's record to its records, the attributes that find one of its records (those
 * of MAXATTRIBUTE with a PRIMARYKEYCOLSEQ, in that order), the attributes that its messages
 * leave out (MAXINTOBJCOLS EXCLUDE) and its child objects.
 */
public class MosDetailInfo
{
    private final String objectName;
    private final String parentObjectName;
    private final String relation;
    private final List<String> keys;
    private final List<MosDetailInfo> children = new ArrayList<MosDetailInfo>();
    private final Set<String> excluded = new HashSet<String>();

    /**
     * The keys list is kept as given, not copied.
     */
    public MosDetailInfo(String objectName, String parentObjectName, String relation, List<String> keys)
    {
        this.objectName = objectName;
        this.parentObjectName = parentObjectName;
        // Without a relationship the object name is used as the relationship name.
        this.relation = relation == null ? objectName : relation;
        this.keys = keys;
    }

    public String getObjectName()
    {
        return objectName;
    }

    public String getParentObjectName()
    {
        return parentObjectName;
    }

    public boolean isPrimaryTable()
    {
        // The top object is the one without a parent.
        return parentObjectName == null;
    }

    public String getRelation()
    {
        return relation;
    }

    public List<String> getKeys()
    {
        return keys;
    }

    /**
     * A live list. ObjectStructureCache links the structure by adding to it.
     */
    public List<MosDetailInfo> getChildren()
    {
        return children;
    }

    public MosDetailInfo getChild(String objectName)
    {
        for (MosDetailInfo child : children)
            if (child.getObjectName().equalsIgnoreCase(objectName))
                return child;
        return null;
    }

    /**
     * A live set. Names must be added in upper case for isExcluded to find them.
     */
    public Set<String> getExcluded()
    {
        return excluded;
    }

    public boolean isExcluded(String attributeName)
    {
        // The name is upper-cased, so the check ignores the caller's case.
        return excluded.contains(attributeName.toUpperCase());
    }
}
