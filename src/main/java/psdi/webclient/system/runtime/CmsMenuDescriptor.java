/*
 * Describes a context menu item and renders it as a ContextMenuService XML fragment. initialize
 * reads the item id, the instance-class attribute and the static context filters, naming
 * attributes and substitution variables from the XML element into three maps. getValuesAsString
 * first calls loadDynamicValues, which instantiates the configured CMSInterface class and merges
 * its maps for the current data bean into the same three maps. Each map entry is then written out,
 * and values that start with a colon are first resolved against the bean's Mbo through SqlFormat.
 * The maps persist on the descriptor, so entries from earlier calls stay unless a later put
 * replaces them.
 */
package psdi.webclient.system.runtime;

import com.ibm.isclite.webservice.datastore.contextmenu.ResourceContextFiltersWS;
import com.ibm.isclite.webservice.datastore.contextmenu.ResourceNamingAttributesWS;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import psdi.mbo.SqlFormat;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.cdm.cms.CMSInterface;

public class CmsMenuDescriptor extends BaseDescriptor
{	
  // properties
  private Map contextFilters = new HashMap();
  private Map namingAttrs = new HashMap();
  private Map subVars = new HashMap();
  private String instanceClass;
  /**
   * Set from CMSInterface.getLaunchingApp in loadDynamicValues, and written as the launchingApp
   * attribute only when it is neither null nor empty.
   */
  private String launchingApp;
  public static final String PROPERTY_CONTEXTFILTER = "context-filter";
  public static final String PROPERTY_NAMINGATTR = "naming-attribute";
  public static final String PROPERTY_SUBVAR = "substitution-variable";
  public static final String PROPERTY_CMSERVICE = "ContextMenuService";
  public static final String PROPERTY_LAUNCHINGAPP = "launchingApp"; 
  
  public CmsMenuDescriptor()
  {
  }
  
  /**
   * Builds the descriptor directly from a menu element by running initialize.
   */
  public CmsMenuDescriptor(Element el)
  {
   initialize(el);
  }
  
  /**
   * Uses Map.put, so a repeated name replaces the earlier value, whether it came from XML or from
   * the CMSInterface; the other two add methods behave the same way.
   */
  public void addContextFilter(String name, String value)
  {
    this.contextFilters.put(name, value);
  }
  
  public Map getContextFilters()
  {
    return this.contextFilters;
  }
  
  public void addNamingAttribute(String name, String value)
  {
    this.namingAttrs.put(name, value);
  }
  
  public Map getNamingAttributes()
  {
    return this.namingAttrs;
  }
  
  public void addSubstitutionVariable(String name, String value)
  {
    this.subVars.put(name, value);
  }
  
  public Map getSubstitutionVariables()
  {
    return this.subVars;
  }
  
  /**
   * Stores the class name that loadDynamicValues instantiates and getInstanceClass returns;
   * initialize also sets it from the instance-class attribute.
   */
  public void addSubstitutionVariable(String ic)
  {
    this.instanceClass = ic;
  }
  
  /**
   * Overrides the BaseDescriptor method, so the inherited getInstance uses this stored value.
   */
  public String getInstanceClass()
  {
    return this.instanceClass;
  }
  
  /**
   * Lookups pass getName(), which initialize sets to the element's id. A class that cannot be
   * found is reported on standard output and nothing is merged; if the class does not implement
   * CMSInterface the cast fails and the method returns without changes.
   */
  public void loadDynamicValues(String menuId, DataBean bean)
  {
    try
    {
      // Stays null when the class is not found, which skips all merging below.
      CMSInterface menuInterface = null;
      try
      {
        menuInterface = (CMSInterface)Class.forName(getInstanceClass()).newInstance();
      }
      catch (ClassNotFoundException cnfe)
      {
        System.out.println("CMSInterface not found:  " + getInstanceClass());
      }
      if (menuInterface != null)
      {
        launchingApp = menuInterface.getLaunchingApp();
        // set the context filters;
        Map beanContextFilters = menuInterface.getContextFilters(getName(), bean);
        // Each returned entry goes through the add methods, so it overwrites an XML value with the
        // same key; the naming attribute and substitution variable loops below do the same.
        Iterator cfIt = beanContextFilters.keySet().iterator();
        String key, value;
        while (cfIt.hasNext())
        {
          key = (String)cfIt.next();
          value = (String)beanContextFilters.get(key);
          this.addContextFilter(key, value); 
        }
        
        // set the naming attributes;
        Map beanNamingAttributes = menuInterface.getNamingAttributes(getName(), bean);
        Iterator naIt = beanNamingAttributes.keySet().iterator();
        while (naIt.hasNext())
        {
          key = (String)naIt.next();
          value = (String)beanNamingAttributes.get(key);
          this.addNamingAttribute(key, value);
        }
        
       // set the substitution variables;
       Map beanSubVars = menuInterface.getSubstitutionVariables(getName(), bean);      
       Iterator svIt = beanSubVars.keySet().iterator();
       while (svIt.hasNext())
       {
         key = (String)svIt.next();
         value = (String)beanSubVars.get(key);
         this.addSubstitutionVariable(key, value);
       }
      }
    }
    catch (InstantiationException ie)
    {
      ie.printStackTrace();
    }
    catch (IllegalAccessException iae)
    {
      iae.printStackTrace();
    }
    catch (ClassCastException cce)
    { 
    } 
  }
  
  /**
   * Reads the name and value attributes of every context-filter, naming-attribute and
   * substitution-variable element anywhere under el; a missing attribute comes back from
   * getAttribute as an empty string.
   */
  public void loadXMLValues(Element el)
  {
    NodeList contextFilters = el.getElementsByTagName(CmsMenuDescriptor.PROPERTY_CONTEXTFILTER);
    for (int i = 0; i < contextFilters.getLength(); i++)
    {
      Element contextFilter = (Element)contextFilters.item(i);
      String name = contextFilter.getAttribute("name");
      String value = contextFilter.getAttribute("value");
      this.addContextFilter(name, value);
    }
    NodeList namingAttrs = el.getElementsByTagName(CmsMenuDescriptor.PROPERTY_NAMINGATTR);
    for (int i = 0; i < namingAttrs.getLength(); i++)
    {
      Element namingAttr = (Element)namingAttrs.item(i);
      String name = namingAttr.getAttribute("name");
      String value = namingAttr.getAttribute("value");
      this.addNamingAttribute(name, value);
    }
    NodeList subVars = el.getElementsByTagName(CmsMenuDescriptor.PROPERTY_SUBVAR);
    for (int i = 0; i < subVars.getLength(); i++)
    {
      Element subVar = (Element)subVars.item(i);
      String name = subVar.getAttribute("name");
      String value = subVar.getAttribute("value");
      this.addSubstitutionVariable(name, value);
    }
  }
  
  /**
   * The instance class is read first, then the element and the name, taken from the id attribute,
   * are stored before the child value elements are loaded.
   */
  public void initialize(Element el)
  {
    this.instanceClass = el.getAttribute(BaseDescriptor.DESCRIPTORATTRIBUTE_HANDLER);
    String menuItemId = el.getAttribute("id");
    setElement(el);
	  setName(menuItemId);
    loadXMLValues(el);
  }
  
  /**
   * Values are escaped and written inside single quotes; keys are not escaped, so a quote inside
   * a key ends the attribute early.
   */
  public String getValuesAsString(DataBean bean)
  {
    // Refreshes the maps from the CMSInterface for this bean before writing, so the output holds
    // the XML values merged with the dynamic ones.
    loadDynamicValues(getName(), bean);
    StringBuffer sb = new StringBuffer("<" + CmsMenuDescriptor.PROPERTY_CMSERVICE);
    if (launchingApp != null && !launchingApp.equals(""))
    {
      sb.append(" " + CmsMenuDescriptor.PROPERTY_LAUNCHINGAPP + "='" + launchingApp + "'");
    }
    sb.append(">");
    String key, value;
    Map contextFilters = getContextFilters();
    Map namingAttributes = getNamingAttributes();
    Map substitutionVariables = getSubstitutionVariables();
    
    ResourceContextFiltersWS resourceContextFiltersWS[] = new ResourceContextFiltersWS[1];;
    resourceContextFiltersWS[0] = new ResourceContextFiltersWS();
    Iterator cfKeys = contextFilters.keySet().iterator();
    int cfx = 0;
    while (cfKeys.hasNext())
    {
      key = (String)cfKeys.next();
      // A stored value such as ':ispublic' is resolved against the bean's Mbo before being
      // escaped, while a plain value such as 'abc' is written unchanged.
      value = formatVariable((String)contextFilters.get(key), bean);
      sb.append("<" + CmsMenuDescriptor.PROPERTY_CONTEXTFILTER + " name='" + key + "' value='" + WebClientRuntime.makesafevalue(value) + "'/>");
      cfx++;
    }
    ResourceNamingAttributesWS resourceNamingAttributesWS[] = new ResourceNamingAttributesWS[1];
    resourceNamingAttributesWS[0] = new ResourceNamingAttributesWS();
    Iterator naKeys = namingAttributes.keySet().iterator();
    int nax = 0;   
    while (naKeys.hasNext())
    {
      key = (String)naKeys.next();
      value = formatVariable((String)namingAttributes.get(key), bean);
      sb.append("<" + CmsMenuDescriptor.PROPERTY_NAMINGATTR + " name='" + key + "' value='" + WebClientRuntime.makesafevalue(value) + "'/>");
      nax++;
    }  
    Iterator svKeys = substitutionVariables.keySet().iterator();
    int svx = 0;
    while (svKeys.hasNext())
    {
      key = (String)svKeys.next();
      value = formatVariable((String)substitutionVariables.get(key), bean);
      sb.append("<" + CmsMenuDescriptor.PROPERTY_SUBVAR + " name='" + key + "' value='" + WebClientRuntime.makesafevalue(value) + "'/>");
      svx++;
    }
    sb.append("</" + CmsMenuDescriptor.PROPERTY_CMSERVICE + ">");
    return sb.toString();
  }
  
  /**
   * Resolves an attribute through SqlFormat and keeps the text between the first and last quote;
   * for "(ispublic ='Y')" this gives Y. If no quote pair is found, or formatting fails and filter
   * stays empty, the formatted text is returned as it is.
   */
  private String formatValue(String val, DataBean bean)
  {
    String filter = "";
    // Template with one bind marker; getFieldValue fills it with the value of the named attribute
    // from the bean's Mbo.
    String sql = "(ispublic =:1)";
    try 
    {      
      SqlFormat sqf = new SqlFormat(sql); 
      filter = sqf.getFieldValue( val, bean.getMbo(), false );
    }
    catch (Exception e) 
    {
	    e.printStackTrace();
    }
    // With no quote, indexOf gives -1, so start is 0 and end is -1; the check fails and the text
    // is kept whole. With a single quote, start lands just past it and end sits on it, so again
    // nothing is cut.
    int start = filter.indexOf("'") + 1;    
    int end = filter.lastIndexOf("'");
    if (end >= start)
      filter = filter.substring(start, end);
    return filter;
  }
  
  /**
   * Only values whose first character is a colon are resolved: ':status' is passed on as 'status',
   * while anything else, including text with a colon further in, is returned as it is.
   */
  private String formatVariable(String in, DataBean bean)
  {
    String formattedValue = in;
    if (in.indexOf(":") == 0)
    {
      formattedValue = formatValue(in.substring(1), bean);
    }
    return formattedValue;
  }
}
