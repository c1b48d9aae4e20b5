package psdi.mbo;

import psdi.util.MaxType;

/**
 * An attribute as MAXATTRIBUTE describes it: type, length, required, default, domain and
 * the field class that watches its value.
 */
public class MboValueInfo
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

    public MboValueInfo(String name, String maxType, int length, boolean required, boolean persistent,
        String defaultValue, String domainId, String className, String title, boolean userDefined)
    {
        this.userDefined = userDefined;
        this.name = name.toUpperCase();
        this.maxType = maxType == null ? "ALN" : maxType.toUpperCase();
        this.length = length;
        this.required = required;
        this.persistent = persistent;
        this.defaultValue = defaultValue;
        this.domainId = domainId;
        this.className = className;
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

    public String getTitle()
    {
        return title;
    }

    /**
     * Whether a user added the attribute to the object (MAXATTRIBUTE.USERDEFINED).
     */
    public boolean isUserdefined()
    {
        return userDefined;
    }
}
