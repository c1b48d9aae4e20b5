package psdi.webclient.system.controller;

import java.util.Date;
import java.util.HashMap;

/**
 A HashMap whose keys are String and whose values are read back as String or LocaleString.
 */
public class LabelCache extends HashMap<String, Object>
{
  /** The cache creation date. */
  private Date createdate;

  /** The name of the application for this cache. */
  private String app;

  /** Does the cache contain a changed value that it must send back to the app. */
  private boolean modified;

  /**
   Construct an empty label cache.
   @param initialCapacity the initial capacity of the cache
   @param loadFactor the load factor of the cache
   @param anapp the name of the application for this cache
   */
  public LabelCache(int initialCapacity, float loadFactor, String anapp)
  {
    super(initialCapacity, loadFactor);
    app = anapp;
    createdate = new Date();
  }

  /**
   Construct an empty label cache.
   @param initialCapacity the initial capacity of the cache
   @param anapp the name of the application for this cache
   */
  public LabelCache(int initialCapacity, String anapp)
  {
    this(initialCapacity, 0.75f, anapp);
  }

  /**
   Construct an empty label cache.
   @param anapp the name of the application for this cache
   */
  public LabelCache(String anapp)
  {
    // 11 and 0.75 are only the starting capacity and load factor.
    this(11, 0.75f, anapp);
  }

  /**
   Make a unique key for an id-property pair.
   @param id the Instance id
   @param property the property name
   @return the unique key
   */
  public static String makeUniqueKey(String id, String property)
  {
    StringBuilder stringBuilder = new StringBuilder(id.length() + 1 + property.length());
    // Example: id "btn1" and property "label" give "btn1|label". An id or property holding '|' can
    // collide with a different pair; a null id or property throws.
    return stringBuilder.append(id).append('|').append(property).toString();
  }

  /**
   Get the name of the application for this cache.
   @return the name of the application for this cache
   */
  public String getCacheApp()
  {
    return app;
  }

  /**
   Get the cache creation date.
   @return the cache creation date
   */
  public Date getCacheCreateDate()
  {
    return createdate;
  }

  /**
   Put a value into the cache.
   @param id the instance ID
   @param property the name of the property
   @param value the new value
   @return the previous value
   */
  public Object put(String id, String property, Object value)
  {
    return super.put(makeUniqueKey(id, property), value);
  }

  /**
   Remove a value from the cache.
   @param id the instance ID
   @param property the name of the property
   @return the previous value
   */
  public Object remove(String id, String property)
  {
    return super.remove(makeUniqueKey(id, property));
  }

  /**
   Retrieve a cached string value.
   @param id the instance ID
   @param property the name of the property
   @return the string value or null
   */
  public String getString(String id, String property)
  {
    Object obj = get(makeUniqueKey(id, property));
    if (obj == null)
    {
      return null;
    }
    if (obj instanceof String)
    {
      return (String)obj;
    }
    if (obj instanceof LocaleString)
    {
      return ((LocaleString)obj).getValue();
    }
    // Values of any other type read as null, not as their string form.
    return null;
  }

  /**
   Return the modified flag.
   @return the modified flag
   */
  public boolean isModified()
  {
    return modified;
  }

  /**
   Set the modified flag.
   @param modified the new value of the modified flag
   */
  public void setModified(boolean modified)
  {
    this.modified = modified;
  }

}
