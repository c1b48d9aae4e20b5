/*
 * Declares three map lookups, each taking a key and a DataBean, plus a getter for the launching
 * app's name.
 */
package psdi.webclient.system.cdm.cms;

import java.util.Map;

import psdi.webclient.system.beans.DataBean;

public interface CMSInterface 
{
  public Map getContextFilters(String filterKey, DataBean databean);

  public Map getNamingAttributes(String namingKey, DataBean databean);

  public Map getSubstitutionVariables(String contextFilterKey, DataBean databean);

  public String getLaunchingApp();
}
