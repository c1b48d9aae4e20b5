// Stand-in for outside code: the kinds of constraint of a Gantt/chart rendering library that no
// package registry serves. Each kind is one object, also after it travels serialized.
package ilog.views.gantt;

import java.io.ObjectStreamException;
import java.io.Serializable;

public final class IlvConstraintType implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final IlvConstraintType START_START = new IlvConstraintType("START_START");
    public static final IlvConstraintType START_END = new IlvConstraintType("START_END");
    public static final IlvConstraintType END_START = new IlvConstraintType("END_START");
    public static final IlvConstraintType END_END = new IlvConstraintType("END_END");

    private final String name;

    private IlvConstraintType(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public String toString()
    {
        return name;
    }

    private Object readResolve() throws ObjectStreamException
    {
        if (START_START.name.equals(name))
            return START_START;
        if (START_END.name.equals(name))
            return START_END;
        if (END_START.name.equals(name))
            return END_START;
        return END_END;
    }
}
