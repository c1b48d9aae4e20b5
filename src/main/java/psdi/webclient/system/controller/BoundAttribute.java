package psdi.webclient.system.controller;

import psdi.util.BitFlag;

/**
 * One data attribute bound to a control: its name, its flags, its default value and the prepend
 * text that keeps its query key apart from other bindings of the same attribute.
 */
public class BoundAttribute
{
  private String dataAttribute;
  private BitFlag flags;
  private String defaultValue;
  /**
   * Not set by the constructor: it stays null until setPrepend is called.
   */
  private String prepend;

  public BoundAttribute(String dataAttribute, BitFlag flags, String defaultValue)
  {
    this.dataAttribute = dataAttribute;
    // The BitFlag is kept as given, not copied, so later changes to it show here.
    this.flags = flags;
    this.defaultValue = defaultValue;
  }

  public String getDataAttribute()
  {
    return dataAttribute;
  }

  public BitFlag getFlags()
  {
    return flags;
  }

  public String getDefaultValue()
  {
    return defaultValue;
  }

  public String getPrepend()
  {
    return prepend;
  }

  public void setPrepend(String prepend)
  {
    this.prepend = prepend;
  }
}
