/*
 * Holds one control id and the data attributes bound to it, in a map keyed by attribute name. The
 * first addAttribute overload keeps the first binding for a name and ignores later ones, while the
 * copying overload replaces any entry with the same name. clone makes a shallow object copy, then
 * gives the copy a fresh map and rebuilds each attribute from its flags, default value and
 * prepend, so the copy and the original never share one map.
 */
package psdi.webclient.system.controller;

import java.util.HashMap;
import java.util.Iterator;

import psdi.util.BitFlag;

/**
 * A control id with the data attributes bound to it, keyed by data attribute name.
 */
public class BoundControl implements Cloneable
{
  private String controlId = null;
  /**
   * Values are always the nested BoundAttribute subclass, since both add methods wrap their input
   * in a new instance.
   */
  private HashMap<String, BoundAttribute> dataAttributes = null;

  public BoundControl(String controlId)
  {
    this.controlId = controlId;
    dataAttributes = new HashMap<String, BoundAttribute>();
  }

  public void addAttribute(String dataAttribute, BitFlag flags, String defaultValue)
  {
    // A name that is already bound is left as it is, so a later call with the same name has no
    // effect.
    if (!dataAttributes.containsKey(dataAttribute))
       dataAttributes.put(dataAttribute, new BoundAttribute(dataAttribute, flags, defaultValue));
  }

  public void addAttribute(psdi.webclient.system.controller.BoundAttribute boundAttribute)
  {
    // The copy constructor carries over the name, flags and default value only, not the prepend
    // value.
    dataAttributes.put(boundAttribute.getDataAttribute(), new BoundAttribute(boundAttribute));
  }

  public void clearAttributes()
  {
    dataAttributes = new HashMap<String, BoundAttribute>();
  }

  public Iterator getBoundAttributes()
  {
    return (dataAttributes.values().iterator());
  }

  public BoundAttribute getBoundAttribute(String dataAttribute)
  {
    return (dataAttributes.get(dataAttribute));
  }

  public String getControlId()
  {
    return controlId;
  }

  /**
   * Return a complete copy of this instance.
   *
   * @return A copy of this object.
   * @exception CloneNotSupportedException If this object's class does not support the Cloneable interface.
   */
  public Object clone() throws CloneNotSupportedException
  {
    BoundControl copy = (BoundControl) super.clone();
    // Needed because super.clone copies the map reference, so without a new map both objects would
    // add to and read from the same one.
    copy.clearAttributes();

    Iterator i = dataAttributes.values().iterator();
    while (i.hasNext())
    {
      psdi.webclient.system.controller.BoundAttribute ba = (psdi.webclient.system.controller.BoundAttribute) i.next();
      copy.addAttribute(ba.getDataAttribute(), ba.getFlags(), ba.getDefaultValue());
      // The constructor path does not carry prepend, so it is set on the new entry after it has
      // been added.
      copy.getBoundAttribute(ba.getDataAttribute()).setPrepend(ba.getPrepend());
    }
    
    return copy;
  }

  /**
   * Its constructors are package-private, so only code in this package can create entries through
   * them.
   */
  public static class BoundAttribute extends psdi.webclient.system.controller.BoundAttribute
  {
    BoundAttribute(psdi.webclient.system.controller.BoundAttribute ba)
    {
      super(ba.getDataAttribute(), ba.getFlags(), ba.getDefaultValue());
    }

    BoundAttribute(String dataAttribute, BitFlag flags, String defaultValue)
    {
      super(dataAttribute, flags, defaultValue);
    }
  }
}
