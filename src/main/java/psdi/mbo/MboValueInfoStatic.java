package psdi.mbo;

/**
 * The description of an attribute as the client reads it (MAXATTRIBUTE): name, object and
 * table, type, size, title and remarks.
 */
public interface MboValueInfoStatic
{
    /**
     * MboValueInfo returns the name upper-cased.
     */
    public String getAttributeName();

    public String getObjectName();

    public String getEntityName();

    /**
     * null where the attribute is not stored.
     */
    public String getEntityColumnName();

    public String getTitle();

    public String getRemarks();

    public int getTypeAsInt();

    public int getLength();

    public int getScale();

    public boolean isNumeric();

    public boolean isPersistent();

    public boolean hasLongDescription();

    public String getComplexexpression();
}
