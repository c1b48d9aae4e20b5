// Stand-in for outside code: a constraint with free properties, of a Gantt/chart rendering library
// that no package registry serves.
package ilog.views.gantt.model.general;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvConstraintType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class IlvGeneralConstraint implements IlvConstraint, Serializable
{
    private static final long serialVersionUID = 1L;

    private IlvActivity from;
    private IlvActivity to;
    private IlvConstraintType type;
    private final Map<String, Object> properties = new HashMap<String, Object>();

    public IlvGeneralConstraint(IlvActivity from, IlvActivity to, IlvConstraintType type)
    {
        this.from = from;
        this.to = to;
        this.type = type;
    }

    public IlvActivity getFromActivity()
    {
        return from;
    }

    public IlvActivity getToActivity()
    {
        return to;
    }

    public IlvConstraintType getType()
    {
        return type;
    }

    public Object getProperty(String key)
    {
        return properties.get(key);
    }

    public void setProperty(String key, Object value)
    {
        if (value == null)
            properties.remove(key);
        else
            properties.put(key, value);
    }
}
