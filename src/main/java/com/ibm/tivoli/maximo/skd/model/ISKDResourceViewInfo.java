/*
 * Read-only description of a resource view: name, title, class name, index, tooltip and icon name.
 */
package com.ibm.tivoli.maximo.skd.model;

public interface ISKDResourceViewInfo
{
  public abstract String getName();
  public abstract String getTitle();
  public abstract String getClassName();
  public abstract int getIndex();
  public abstract String getToolTip();
  public abstract String getIconName();
}
