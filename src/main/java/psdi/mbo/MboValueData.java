package psdi.mbo;

import java.io.Serializable;
import java.util.Date;

import psdi.util.MaxType;

/**
 * A copy of one value of a record as it stood when asked for, with its flags.
 */
public class MboValueData implements Serializable
{
    /**
     * The first five fields are fixed when the data is made. The rest stay null or false until
     * MboValue fills them.
     */
    private final String name;
    /**
     * Held in its own type; each getter converts it on reading.
     */
    private final MaxType value;
    private final boolean readOnly;
    private final boolean required;
    private final int length;
    private psdi.util.ApplicationError applicationError;
    private boolean applicationRequired;
    private boolean hidden;
    private String lookupName;
    private String[] appLink;
    private String processValue;

    /**
     * required here already includes the screen's requirement.
     */
    MboValueData(String name, MaxType value, boolean readOnly, boolean required, int length)
    {
        this.length = length;
        this.name = name;
        this.value = value;
        this.readOnly = readOnly;
        this.required = required;
    }

    /**
     * A value that no record attribute holds, such as a derived flag of a record.
     */
    public MboValueData(String name, MaxType value)
    {
        // With no attribute behind it, the value counts as read-only, not required, and of length
        // 0.
        this(name, value, true, false, 0);
    }

    public String getName()
    {
        return name;
    }

    public String getData()
    {
        return value.asString();
    }

    public Object getDataAsObject()
    {
        return value.asObject();
    }

    public Date getDataAsDate()
    {
        return value.asDate();
    }

    public double getDataAsDouble()
    {
        return value.asDouble();
    }

    public int getDataAsInt()
    {
        return value.asInt();
    }

    public boolean getDataAsBoolean()
    {
        return value.asBoolean();
    }

    public boolean isNull()
    {
        return value.isNull();
    }

    public boolean isReadOnly()
    {
        return readOnly;
    }

    public int getLength()
    {
        return length;
    }

    public boolean isRequired()
    {
        return required;
    }

    /**
     * The type of the value (MaxType.ALN, YORN, ...).
     */
    public int getTypeAsInt()
    {
        return value.getType();
    }

    /**
     * The error that the client shows on the value, or null.
     */
    public psdi.util.ApplicationError getApplicationError()
    {
        return applicationError;
    }

    /**
     * Whether the client's screen, not the attribute itself, makes the value required.
     */
    public boolean isApplicationRequired()
    {
        return applicationRequired;
    }

    /**
     * Whether the value is hidden from the user (MboConstants.HIDDEN).
     */
    public boolean isHidden()
    {
        return hidden;
    }

    /**
     * Package-private, so only MboValue fills these states.
     */
    void setApplicationState(psdi.util.ApplicationError applicationError, boolean applicationRequired, boolean hidden)
    {
        this.applicationError = applicationError;
        this.applicationRequired = applicationRequired;
        this.hidden = hidden;
    }

    /**
     * The lookup that the client opens on the value (MAXATTRIBUTE), or null.
     */
    public String getLookupName()
    {
        return lookupName;
    }

    /**
     * The applications that the value links to, or null.
     */
    public String[] getAppLink()
    {
        // The array is handed out as it is.
        return appLink;
    }

    /**
     * The value that was last entered and refused, or null where the last entry was taken.
     */
    public String getProcessValue()
    {
        return processValue;
    }

    /**
     * processValue is null when the last entry was taken.
     */
    void setDictionaryState(String lookupName, String[] appLink, String processValue)
    {
        this.lookupName = lookupName;
        this.appLink = appLink;
        this.processValue = processValue;
    }
}
