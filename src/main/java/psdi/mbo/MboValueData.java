package psdi.mbo;

import java.io.Serializable;
import java.util.Date;

import psdi.util.MaxType;

/**
 * A copy of one value of a record as it stood when asked for, with its flags.
 */
public class MboValueData implements Serializable
{
    private final String name;
    private final MaxType value;
    private final boolean readOnly;
    private final boolean required;
    private final int length;

    MboValueData(String name, MaxType value, boolean readOnly, boolean required, int length)
    {
        this.length = length;
        this.name = name;
        this.value = value;
        this.readOnly = readOnly;
        this.required = required;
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
}
