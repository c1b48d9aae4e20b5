package psdi.mbo;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An object as MAXOBJECT describes it: the class of its set, its table, its attributes and
 * its relationships (MAXRELATIONSHIP) to other objects.
 */
public class MboSetInfo
{
    private final String objectName;
    private final String className;
    private final String tableName;
    private final String serviceName;
    private String uniqueColumnName;
    /**
     * Insertion order is kept. Adding a second attribute under the same name replaces the
     * description but keeps its first position.
     */
    private final Map<String, MboValueInfo> attributes = new LinkedHashMap<String, MboValueInfo>();
    private final Map<String, RelationInfo> relations = new LinkedHashMap<String, RelationInfo>();

    /**
     * A relationship: the child object and the where clause, with :attribute binds that the
     * parent fills.
     */
    public static class RelationInfo extends psdi.mbo.RelationInfo
    {
        public RelationInfo(String name, String child, String whereClause)
        {
            super(name, child, whereClause);
        }

        public RelationInfo(String name, String child, String whereClause, String cardinality, boolean dbJoinRequired)
        {
            super(name, child, whereClause, cardinality, dbJoinRequired);
        }
    }

    public MboSetInfo(String objectName, String className, String tableName, String serviceName)
    {
        // Upper-cased so that the name-plus-ID fallback in getUniqueIDName matches upper-case
        // attribute keys.
        this.objectName = objectName.toUpperCase();
        this.className = className;
        this.tableName = tableName;
        this.serviceName = serviceName;
    }

    /**
     * Null clears the column, so getUniqueIDName falls back to the name-plus-ID attribute.
     */
    void setUniqueColumnName(String name)
    {
        uniqueColumnName = name == null ? null : name.toUpperCase();
    }

    void addAttribute(MboValueInfo info)
    {
        // Keyed by the name as given, while lookups upper-case their argument, so only upper-case
        // names can be found again.
        attributes.put(info.getName(), info);
    }

    void addRelation(RelationInfo info)
    {
        relations.put(info.getName(), info);
    }

    public String getObjectName()
    {
        return objectName;
    }

    public String getName()
    {
        return objectName;
    }

    public String getClassName()
    {
        return className;
    }

    /**
     * The table, or null for an object that is not stored.
     */
    public String getEntityName()
    {
        return tableName;
    }

    public boolean isPersistent()
    {
        return tableName != null;
    }

    // changes to the object's records are written to its e-audit table (MAXOBJECT.EAUDITENABLED)
    private boolean eAuditEnabled = false;

    public boolean isEAuditEnabled()
    {
        return eAuditEnabled;
    }

    void setEAuditEnabled(boolean enabled)
    {
        eAuditEnabled = enabled;
    }

    public String getServiceName()
    {
        return serviceName;
    }

    /**
     * The column that holds each record's unique id: MAXOBJECT.UNIQUECOLUMNNAME, or else the
     * object's name followed by ID.
     */
    public String getUniqueIDName()
    {
        // A set column wins even when no attribute of that name was added.
        if (uniqueColumnName != null)
            return uniqueColumnName;
        // For object ASSET with no column set, this gives ASSETID only if an ASSETID attribute was
        // added, else null.
        return attributes.containsKey(objectName + "ID") ? objectName + "ID" : null;
    }

    /**
     * Whether the column is the one that holds each record's unique id.
     */
    public boolean isAsUniqueId(String columnName)
    {
        String unique = getUniqueIDName();
        // Case is ignored here. A null on either side answers false.
        return unique != null && columnName != null && unique.equalsIgnoreCase(columnName);
    }

    public MboValueInfo getMboValueInfo(String attributeName)
    {
        return attributes.get(attributeName.toUpperCase());
    }

    public MboValueInfo getAttribute(String attributeName)
    {
        return getMboValueInfo(attributeName);
    }

    /**
     * The attributes' descriptions, in their order.
     */
    public java.util.Iterator<MboValueInfo> getAttributes()
    {
        return attributes.values().iterator();
    }

    public Enumeration<MboValueInfo> getMboValuesInfo()
    {
        return Collections.enumeration(attributes.values());
    }

    /**
     * The attributes by name.
     */
    public Map<String, MboValueInfo> getAttributeDetails()
    {
        // A read-only view: attributes added later still show through, but callers cannot change
        // the map.
        return Collections.unmodifiableMap(attributes);
    }

    public RelationInfo getRelationInfo(String relationName)
    {
        // Relations are keyed by the name as given, so this finds only relations added under
        // upper-case names.
        return relations.get(relationName.toUpperCase());
    }

    public java.util.Iterator<RelationInfo> getRelationsInfo()
    {
        // The iterator's remove throws UnsupportedOperationException, so callers cannot drop
        // relations through it.
        return Collections.unmodifiableCollection(relations.values()).iterator();
    }
}
