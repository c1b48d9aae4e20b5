package psdi.mbo;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import psdi.util.MXAccessException;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.MaxType;

/**
 * One value of a record: its current, previous and initial value, its read-only and
 * required flags, and the field class that MAXATTRIBUTE names for it, whose validate and
 * action run when the value is set.
 */
public class MboValue implements MboConstants
{
    /**
     * The record this value belongs to; its READONLY and HIDDEN flags also count for this value.
     */
    private final Mbo mbo;
    private final MboValueInfo info;
    private final int type;
    private MaxType current;
    private MaxType previous;
    private MaxType initial;
    private boolean readOnly = false;
    private boolean required;
    // set without its checks, which are still to run
    private boolean toBeValidated = false;
    private boolean modified = false;
    private final List<MboValueListener> listeners = new ArrayList<MboValueListener>();
    private boolean fieldClassMade = false;
    private boolean initialized = false;
    private psdi.util.ApplicationError applicationError;
    private boolean applicationRequired = false;
    private boolean hidden = false;
    // the value last entered and refused, null once an entry is taken
    private String processValue;

    /**
     * All three values start empty, in the attribute's type. required starts from the attribute
     * but can be changed later by setRequired or setFlag.
     */
    MboValue(Mbo mbo, MboValueInfo info)
    {
        this.mbo = mbo;
        this.info = info;
        this.type = info.getTypeAsInt();
        this.required = info.isRequired();
        current = new MaxType(type);
        previous = new MaxType(type);
        initial = new MaxType(type);
    }

    /**
     * Makes the field class that MAXATTRIBUTE names, once the record's values are read or
     * given their defaults, so that its constructor sees them.
     */
    private void makeFieldClass() throws MXException
    {
        // The flag is set before the class is made. A failure is therefore not retried, and a
        // field class constructor that calls back into this value does not make a second one.
        if (fieldClassMade)
            return;
        fieldClassMade = true;
        if (info.getClassName() != null && !info.getClassName().trim().isEmpty())
        {
            try
            {
                // The class needs a public constructor that takes the MboValue. getConstructor
                // finds no other kind.
                Class<?> c = Class.forName(info.getClassName().trim());
                MboValueListener listener = (MboValueListener)c.getConstructor(MboValue.class).newInstance(this);
                // A field class made through MboValueAdapter's no-argument constructor gets the
                // value attached here.
                if (listener instanceof MboValueAdapter && ((MboValueAdapter)listener).getMboValue() == null)
                    ((MboValueAdapter)listener).setMboValue(this);
                listeners.add(listener);
            }
            catch (ReflectiveOperationException e)
            {
                // A constructor's own exception comes wrapped, so it is unwrapped. An MXException
                // from the field class reaches the caller as it was thrown. A lookup failure with
                // no cause is reported itself.
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                if (cause instanceof MXException)
                    throw (MXException)cause;
                throw new MXSystemException("system", "fieldclass", new Object[] {info.getClassName()}, cause);
            }
        }
    }

    /**
     * Sets the value that was read from the database, or the default of a new record, with no
     * checks.
     */
    void load(Object value)
    {
        // All three values are equal, so nothing counts as changed. The record's own modified flag
        // is left alone.
        current = new MaxType(type, value);
        initial = new MaxType(type, value);
        previous = new MaxType(type, value);
        modified = false;
    }

    /**
     * The value is saved: it becomes the initial value.
     */
    void commit()
    {
        // previous is kept, so a hook can still compare against the value before the last set.
        initial = new MaxType(type, current.asObject());
        modified = false;
    }

    /**
     * Makes the field class and runs its init and initValue, once, when the value is first
     * used. What the field class sets on a record read from the database is how the record
     * stands, not a change.
     */
    void init() throws MXException, RemoteException
    {
        if (initialized)
            return;
        initialized = true;
        // The record's state is taken before the field class runs. Only then can changes made by
        // init or initValue be told apart.
        boolean wasModified = mbo.isModified() || mbo.toBeAdded();
        makeFieldClass();
        for (MboValueListener listener : listeners)
        {
            // init and then initValue run for each listener in the order added, the field class
            // first. A listener added after this has run gets neither.
            listener.init();
            listener.initValue();
        }
        // Only a record that was unchanged, and not new, is committed again. A new or already
        // changed record keeps its changes.
        if (!wasModified && mbo.isModified())
            mbo.committed();
    }

    /**
     * A further listener whose hooks run after the field class's.
     */
    public void addMboValueListener(MboValueListener listener)
    {
        listeners.add(listener);
    }

    public Mbo getMbo()
    {
        return mbo;
    }

    public String getName()
    {
        return info.getName();
    }

    public String getAttributeName()
    {
        return info.getName();
    }

    public String getColumnTitle()
    {
        return info.getTitle();
    }

    public MboValueInfo getMboValueInfo()
    {
        return info;
    }

    public MaxType getCurrentValue()
    {
        return current;
    }

    public MaxType getPreviousValue()
    {
        return previous;
    }

    public MaxType getInitialValue()
    {
        return initial;
    }

    public MboValueData getMboValueData()
    {
        MboValueData data = new MboValueData(getName(), new MaxType(type, current.asObject()), isReadOnly(),
            required || applicationRequired, info.getLength());
        data.setApplicationState(applicationError, applicationRequired, isFlagSet(HIDDEN));
        data.setDictionaryState(info.getLookupName(), info.getAppLink(), processValue);
        return data;
    }

    /**
     * Keeps the error that the client shows on the value (null where it shows none).
     */
    public void setApplicationError(psdi.util.ApplicationError applicationError)
    {
        this.applicationError = applicationError;
    }

    /**
     * Makes the value required, or no longer required, because the client's screen asks for it;
     * a required value must be filled before the record is saved.
     */
    public void setApplicationRequired(boolean applicationRequired)
    {
        this.applicationRequired = applicationRequired;
    }

    public boolean isApplicationRequired()
    {
        return applicationRequired;
    }

    /**
     * Gives the value the next unique id of the shared sequence.
     */
    public void generateUniqueID() throws MXException, RemoteException
    {
        MboServerInterface server = mbo.getMboServer();
        // The connection is freed in finally, by the same key, even when the set refuses the id.
        java.sql.Connection con = server.getDBConnection(mbo.getUserInfo().getConnectionKey());
        try
        {
            set(MaxSequence.generateKey(con, mbo.getName(), getName()), NOACCESSCHECK);
        }
        finally
        {
            server.freeDBConnection(mbo.getUserInfo().getConnectionKey());
        }
    }

    public int getLength()
    {
        return info.getLength();
    }

    public boolean isNull()
    {
        return current.isNull();
    }

    public String getString()
    {
        return current.asString();
    }

    public int getInt()
    {
        return current.asInt();
    }

    public long getLong()
    {
        return current.asLong();
    }

    public double getDouble()
    {
        return current.asDouble();
    }

    public float getFloat()
    {
        return current.asFloat();
    }

    public boolean getBoolean()
    {
        return current.asBoolean();
    }

    public Date getDate()
    {
        return current.asDate();
    }

    public boolean isModified()
    {
        return modified;
    }

    public boolean isReadOnly()
    {
        // Read-only when either the value or its whole record is flagged.
        return readOnly || mbo.isFlagSet(READONLY);
    }

    public void setReadOnly(boolean flag)
    {
        readOnly = flag;
    }

    public boolean isRequired()
    {
        return required;
    }

    public void setRequired(boolean flag)
    {
        required = flag;
    }

    /**
     * Sets READONLY or REQUIRED on or off.
     */
    public void setFlag(long flag, boolean state)
    {
        // Flags other than READONLY, REQUIRED and HIDDEN are ignored.
        if (flag == READONLY)
            readOnly = state;
        else if (flag == REQUIRED)
            required = state;
        else if (flag == HIDDEN)
            hidden = state;
    }

    public boolean isFlagSet(long flag)
    {
        if (flag == READONLY)
            return isReadOnly();
        if (flag == REQUIRED)
            return required;
        if (flag == HIDDEN)
            return hidden || mbo.isFlagSet(HIDDEN);
        return false;
    }

    /**
     * The attribute of a picked row of this value's table domain that gives the value, or null.
     */
    public String getListAttribute() throws MXException
    {
        makeFieldClass();
        for (MboValueListener listener : listeners)
        {
            // Only the first table domain among the listeners answers.
            if (listener instanceof MAXTableDomain)
                return ((MAXTableDomain)listener).getListAttribute();
        }
        return null;
    }

    public MboSetRemote getList() throws MXException, RemoteException
    {
        makeFieldClass();
        for (MboValueListener listener : listeners)
        {
            if (listener.hasList())
                return listener.getList();
        }
        return null;
    }

    public boolean hasList()
    {
        try
        {
            // hasList cannot throw. A field class that fails to load counts as having no list, and
            // it is not tried again.
            makeFieldClass();
        }
        catch (MXException e)
        {
            return false;
        }
        for (MboValueListener listener : listeners)
        {
            if (listener.hasList())
                return true;
        }
        return false;
    }

    /**
     * Marks a value set without its checks as still to be validated (true), or lets it go
     * unchecked (false); whoever set it validates the values still marked.
     */
    public void setToBeValidated(boolean state)
    {
        toBeValidated = state;
    }

    public boolean isToBeValidated()
    {
        return toBeValidated;
    }

    /**
     * Runs the field class's checks on the current value.
     */
    public void validate() throws MXException, RemoteException
    {
        // The field class is made here as well, so checks run even before init. The first listener
        // that throws stops the rest.
        makeFieldClass();
        for (MboValueListener listener : listeners)
            listener.validate();
    }

    public void setValue(String value) throws MXException
    {
        setValue(value, 0L);
    }

    public void setValue(String value, long accessModifier) throws MXException
    {
        set(value, accessModifier);
    }

    public void setValue(int value) throws MXException
    {
        set(value, 0L);
    }

    public void setValue(int value, long accessModifier) throws MXException
    {
        set(value, accessModifier);
    }

    public void setValue(long value) throws MXException
    {
        set(value, 0L);
    }

    public void setValue(long value, long accessModifier) throws MXException
    {
        set(value, accessModifier);
    }

    public void setValue(double value) throws MXException
    {
        set(value, 0L);
    }

    public void setValue(double value, long accessModifier) throws MXException
    {
        set(value, accessModifier);
    }

    public void setValue(boolean value) throws MXException
    {
        set(value, 0L);
    }

    public void setValue(boolean value, long accessModifier) throws MXException
    {
        set(value, accessModifier);
    }

    public void setValue(Date value) throws MXException
    {
        set(value, 0L);
    }

    public void setValue(Date value, long accessModifier) throws MXException
    {
        set(value, accessModifier);
    }

    /**
     * Sets a binary value.
     */
    public void setValue(byte[] value, long accessModifier) throws MXException
    {
        set(value, accessModifier);
    }

    public void setValueNull() throws MXException
    {
        set(null, 0L);
    }

    public void setValueNull(long accessModifier) throws MXException
    {
        set(null, accessModifier);
    }

    /**
     * Sets the value: a read-only value refuses unless NOACCESSCHECK is given; an empty value
     * emptied again is no change and runs no hook; !VALUE! on an
     * attribute with a synonym domain stands for the default external value of VALUE; the
     * field class validates it unless NOVALIDATION is given, and a refused value is put back;
     * its action runs unless NOACTION is given. A value taken ends the error that the client
     * showed on it.
     */
    private void set(Object value, long accessModifier) throws MXException
    {
        try
        {
            setChecked(value, accessModifier);
            // Both are cleared only once the value is taken.
            processValue = null;
            applicationError = null;
        }
        catch (RemoteException e)
        {
            // A remote failure leaves processValue and applicationError as they were.
            throw new MXSystemException("system", "remoteexception", e);
        }
        catch (MXException e)
        {
            // The refused entry is kept as text so that the client can show it again. A Date is
            // kept in DATETIME form.
            processValue = value == null ? null : value instanceof Date ? new MaxType(MaxType.DATETIME, value).asString() : value.toString();
            throw e;
        }
    }

    private void setChecked(Object value, long accessModifier) throws MXException, RemoteException
    {
        if ((accessModifier & NOACCESSCHECK) == 0 && isReadOnly())
            throw new MXAccessException("access", "readonly", new Object[] {mbo.getName(), getName()});
        // Emptying an already empty value returns here. It marks nothing modified and runs no
        // hook.
        if (value == null && current.isNull())
            return;
        // The value must be longer than 2 characters, so "!" and "!!" are taken literally. For
        // example, "!X!" looks up the default external value of X. This applies only with a
        // domain.
        if (value instanceof String && info.getDomainId() != null && ((String)value).length() > 2
            && ((String)value).startsWith("!") && ((String)value).endsWith("!"))
        {
            String internal = ((String)value).substring(1, ((String)value).length() - 1);
            value = mbo.getTranslator().toExternalDefaultValue(info.getDomainId(), internal, mbo);
        }
        MaxType newValue;
        try
        {
            // Case is folded before conversion, so the length check and validate see the folded
            // text.
            if (value instanceof String && info.getMaxType().equals("UPPER"))
                value = ((String)value).toUpperCase();
            else if (value instanceof String && info.getMaxType().equals("LOWER"))
                value = ((String)value).toLowerCase();
            newValue = new MaxType(type, value);
        }
        catch (IllegalArgumentException e)
        {
            // A value the type cannot take, which MaxType refuses with IllegalArgumentException,
            // is reported as invalidvalue.
            throw new MXApplicationException("system", "invalidvalue", new Object[] {value, getName()}, e);
        }
        // Only ALN is checked, and length 0 means no limit. With length 8, a 9-character string is
        // refused.
        if (type == MaxType.ALN && info.getLength() > 0 && newValue.asString().length() > info.getLength())
            throw new MXApplicationException("system", "toolong", new Object[] {getName(), info.getLength()});
        MaxType oldPrevious = previous;
        MaxType oldCurrent = current;
        // validate reads current and previous, so the new value goes in first. previous becomes
        // the old current.
        previous = current;
        current = newValue;
        if ((accessModifier & NOVALIDATION) == 0)
        {
            try
            {
                validate();
            }
            catch (MXException | RemoteException | RuntimeException e)
            {
                // Both are put back on any failure, runtime exceptions included, so a refused
                // value changes nothing.
                current = oldCurrent;
                previous = oldPrevious;
                throw e;
            }
        }
        modified = true;
        // modify() runs only on the first change to an unchanged record that is not new.
        // setModified runs every time.
        if (!mbo.isModified() && !mbo.toBeAdded())
        {
            mbo.setModified(true);
            mbo.modify();
        }
        else
            mbo.setModified(true);
        if ((accessModifier & NOACTION) == 0)
        {
            // The field class may not be made yet when NOVALIDATION skipped validate.
            makeFieldClass();
            for (MboValueListener listener : listeners)
                listener.action();
        }
    }
}
