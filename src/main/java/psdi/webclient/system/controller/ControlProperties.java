package psdi.webclient.system.controller;

import java.lang.ref.WeakReference;

public class ControlProperties
{
  /**
   * Weak so the properties view does not keep the control alive; after collection every call
   * throws.
   */
  private WeakReference masterInstance = null;

  /**
   * Allow direct access to the properties from the handler.
   *
   * @param masterInstance  Master instance associated to these properties
   */
  public ControlProperties(BaseInstance masterInstance)
  {
    this.masterInstance = new WeakReference(masterInstance);
  }

  private ControlInstance getMasterInstance()
  {
    return (ControlInstance) masterInstance.get();
  }

  /**
   * Return the string value of a given property. If the property name passed through is "controltype", the returned value is
   * the actual type of the control (button, table, checkbox, etc.), disregarding any content specified for that property, in
   * the XML file.
   *
   * @param property Property name
   * @return Property value
   */
  public String get(String property)
  {
    // Only "controltype", in any case, is read from the control's type; every other name is read
    // from the stored properties.
    if (property != null && property.equalsIgnoreCase("controltype"))
    {
      return getMasterInstance().getType();
    }
    return (getMasterInstance().getProperty(property));
  }

  /**
   * Return the string value of a given property.
   *
   * @param property Property name
   * @return Property value
   */
  public String getString(String property)
  {
    return (getMasterInstance().getProperty(property));
  }

  /**
   * Return the string value of a given property.  Provide a default value in case it
   * doesn't exist or the value is null.
   *
   * @param property Property name
   * @param defaultValue  Default value
   * @return Property value or default value if none
   */
  public String getString(String property, String defaultValue)
  {
    return (getMasterInstance().getProperty(property, defaultValue));
  }

  /**
   * Used to set a property's value in an adapter for a control.
   *
   * @param property Property name
   * @param value Property value
   * @return always true
   */
  public boolean setPropertyValue(String property, String value)
  {
    // Unchecked set, so the result is always true even for keys the descriptor does not define.
    getMasterInstance().setProperty(property, value);
    return true;
  }

  /**
   * Sets a property on the master instance when the key is a String; the value is stored
   * as its string form.
   *
   * @param key Property name
   * @param value Property value
   * @return Object The value passed in, or null if the key is not a String
   */
  public Object put(Object key, Object value)
  {
    if (key instanceof String)
    {
      // Values other than String are stored in their toString form; a non-String key changes
      // nothing.
      getMasterInstance().setProperty((String) key, value == null ? null : value.toString());
      return value;
    }
    return null;
  }
}
