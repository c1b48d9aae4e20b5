package psdi.mbo;

import psdi.util.MaxType;

/**
 * An attribute as MAXATTRIBUTE describes it: type, length, required, default, domain and
 * the field class that watches its value.
 */
public class MboValueInfo implements MboValueInfoStatic
{
    private final String name;
    private final String maxType;
    private final int length;
    private final boolean required;
    private final boolean persistent;
    private final String defaultValue;
    private final String domainId;
    private final String className;
    private final String title;
    private final boolean userDefined;
    /**
     * These fields stay null, 0 or false until describe is called.
     */
    private String objectName;
    private String entityName;
    private int scale;
    private String remarks;
    private boolean hasLongDescription;
    private String complexExpression;
    /**
     * Held as given. The getters below trim them and supply fallbacks.
     */
    private String lookupName;
    private String appLink;

    public MboValueInfo(String name, String maxType, int length, boolean required, boolean persistent,
        String defaultValue, String domainId, String className, String title, boolean userDefined)
    {
        this.userDefined = userDefined;
        // name must not be null. It is upper-cased, so "a" and "A" name the same attribute.
        this.name = name.toUpperCase();
        // A missing type counts as ALN. Upper-casing lets MboValue compare against "UPPER" and
        // "LOWER" whatever case the dictionary gives.
        this.maxType = maxType == null ? "ALN" : maxType.toUpperCase();
        this.length = length;
        this.required = required;
        this.persistent = persistent;
        this.defaultValue = defaultValue;
        this.domainId = domainId;
        this.className = className;
        // With no title, the upper-cased name stands in.
        this.title = title == null ? this.name : title;
    }

    public String getName()
    {
        return name;
    }

    public String getAttributeName()
    {
        return name;
    }

    public String getMaxType()
    {
        return maxType;
    }

    public int getTypeAsInt()
    {
        return MaxType.getTypeFromName(maxType);
    }

    public int getLength()
    {
        return length;
    }

    public boolean isRequired()
    {
        return required;
    }

    public boolean isPersistent()
    {
        return persistent;
    }

    public String getDefaultValue()
    {
        return defaultValue;
    }

    public String getDomainId()
    {
        return domainId;
    }

    public String getClassName()
    {
        return className;
    }

    // the attribute's place in the object's primary key (MAXATTRIBUTE.PRIMARYKEYCOLSEQ), 0 where
    // it is not part of it
    private int primaryKeyColSeq;

    public int getPrimaryKeyColSeq()
    {
        return primaryKeyColSeq;
    }

    /**
     * 0 means the attribute is not part of the key.
     */
    void setPrimaryKeyColSeq(int seq)
    {
        primaryKeyColSeq = seq;
    }

    public String getTitle()
    {
        return title;
    }

    /**
     * Completes the description with the object and table the attribute belongs to, and its
     * MAXATTRIBUTE scale, remarks, long-description flag (HASLD) and complex expression type.
     */
    void describe(String objectName, String entityName, int scale, String remarks, boolean hasLongDescription,
        String complexExpression)
    {
        this.objectName = objectName;
        this.entityName = entityName;
        this.scale = scale;
        this.remarks = remarks;
        this.hasLongDescription = hasLongDescription;
        this.complexExpression = complexExpression;
    }

    /**
     * Sets the lookup that the client opens on the attribute (MAXATTRIBUTE.LOOKUPNAME) and the
     * applications that its value links to (APPLINK, comma separated).
     */
    void setLookup(String lookupName, String appLink)
    {
        this.lookupName = lookupName;
        this.appLink = appLink;
    }

    /**
     * The lookup that the client opens on the attribute: the one MAXATTRIBUTE names, else
     * valuelist for an attribute with a domain, datelookup or datetimelookup for a date, or
     * null where it has none.
     */
    public String getLookupName()
    {
        // A blank lookup counts as none. An explicit lookup wins over the domain, and the domain
        // wins over the date type.
        if (lookupName != null && !lookupName.trim().isEmpty())
            return lookupName.trim();
        if (domainId != null && !domainId.trim().isEmpty())
            return "valuelist";
        int type = getTypeAsInt();
        if (type == MaxType.DATE)
            return "datelookup";
        if (type == MaxType.DATETIME)
            return "datetimelookup";
        return null;
    }

    /**
     * The applications that the attribute's value links to, or null where it links to none.
     */
    public String[] getAppLink()
    {
        // null or blank means no links, never an empty array.
        if (appLink == null || appLink.trim().isEmpty())
            return null;
        // "A, B" gives A and B. String.split drops trailing empty pieces, so "A,B," gives two, but
        // "A,,B" keeps an empty middle one. Each call returns a new array.
        String[] apps = appLink.split(",");
        for (int i = 0; i < apps.length; i++)
            apps[i] = apps[i].trim();
        return apps;
    }

    public String getObjectName()
    {
        return objectName;
    }

    /**
     * The table that stores the attribute, or null where the object has none.
     */
    public String getEntityName()
    {
        return entityName;
    }

    /**
     * The table column that stores the attribute, or null where it is not stored.
     */
    public String getEntityColumnName()
    {
        // The column has the attribute's name. It is given only when the attribute is stored and
        // the object has a table.
        return persistent && entityName != null ? name : null;
    }

    /**
     * The digits after the decimal point of a decimal attribute.
     */
    public int getScale()
    {
        return scale;
    }

    public String getRemarks()
    {
        return remarks;
    }

    public boolean hasLongDescription()
    {
        return hasLongDescription;
    }

    /**
     * The kind of structured text the attribute holds (such as a path or an address) that
     * bidirectional text is laid out by, or null.
     */
    public String getComplexexpression()
    {
        return complexExpression;
    }

    public boolean isNumeric()
    {
        int type = getTypeAsInt();
        // Only these three types count as numeric.
        return type == MaxType.INTEGER || type == MaxType.BIGINT || type == MaxType.DECIMAL;
    }

    /**
     * Whether a user added the attribute to the object (MAXATTRIBUTE.USERDEFINED).
     */
    public boolean isUserdefined()
    {
        return userDefined;
    }

    // changes to the attribute are written to the object's e-audit table (MAXATTRIBUTE.EAUDITENABLED)
    private boolean eAuditEnabled = false;

    public boolean isEAuditEnabled()
    {
        return eAuditEnabled;
    }

    void setEAuditEnabled(boolean enabled)
    {
        eAuditEnabled = enabled;
    }
}
