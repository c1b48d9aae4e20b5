/*
 * Holds a UI descriptor read from an XML registry element: a name, the element, and a map of
 * Property objects keyed by lowercase property name, plus a list that keeps them in load order.
 * loadProperties fills both collections from property-list elements, while copyProperties replaces
 * the map with copies of another descriptor's properties. getInstance turns the descriptor into a
 * runtime object by loading a class reflectively. That class comes from the element's
 * instance-class attribute or from a default that depends on whether this is a
 * ComponentDescriptor. Subclasses override initialize to read their own element.
 */
package psdi.webclient.system.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import psdi.webclient.system.controller.BaseInstance;
import psdi.webclient.system.controller.Property;
import psdi.webclient.system.session.WebClientSession;

public class BaseDescriptor implements Cloneable
{
	/**
	 * Class names and XML tag, attribute and type names used when reading descriptor registries;
	 * the INSTANCECLASS values are the fallback classes chosen in getInstanceClass.
	 */
	public static final String DESCRIPTORCLASS_CONTROLDESCRIPTOR = "psdi.webclient.system.runtime.ControlDescriptor";
	public static final String DESCRIPTORCLASS_COMPONENTDESCRIPTOR = "psdi.webclient.system.runtime.ComponentDescriptor";
	public static final String DESCRIPTORATTRIBUTE_CLASS = "class";
	public static final String DESCRIPTORATTRIBUTE_HANDLER = "instance-class";
	public static final String DESCRIPTORATTRIBUTE_NAME = "name";
  public static final String DESCRIPTORATTRIBUTE_DESCRIPTORCLASS = "descriptor-class";
	public static final String DESCRIPTORTAG_CONTROLDESCRIPTOR = "control-descriptor";	  
  public static final String DESCRIPTORTAG_CONTAINER = "containers";
	public static final String DESCRIPTORTAG_COMPONENTDESCRIPTOR = "component-descriptor";	  
	public static final String DESCRIPTORTAG_COMPONENTLIST = "component-list";
	public static final String DESCRIPTORTAG_CHILDCONTROLS = "child-controls";
	public static final String DESCRIPTORTAG_COMPONENTS = "components";	
	public static final String DESCRIPTORTAG_DEFAULTVALUE = "default-value";
	public static final String DESCRIPTORTAG_DESCRIPTION = "description";
  public static final String DESCRIPTORTAG_FLAG = "flag";
	public static final String DESCRIPTORTAG_PROPERTY = "property";	  
  public static final String DESCRIPTORTAG_PROPERTYLIST = "property-list";
	public static final String DESCRIPTORTAG_VALUE = "value";
  public static final String DESCRIPTORTAG_BINDLIST = "bindlist";
  public static final String DESCRIPTORTAG_ATTRIBUTE = "attribute";
  public static final String DESCRIPTORTAG_LABEL = "label";
  public static final String DESCRIPTORTAG_INPUTMODE = "inputmode";
  public static final String DESCRIPTORTYPE_MENU  = "menu";
	public static final String DESCRIPTORTYPE_TABLE  = "table";	
	public static final String DESCRIPTORTYPE_DIALOG = "dialog";
	public static final String DESCRIPTORTYPE_ACTION = "action";
	public static final String DESCRIPTORTYPE_MODELESSDIALOG = "modelessdialog";
  public static final String DESCRIPTORTYPE_MOVABLEWINDOWDIALOG = "moveablewindow";
  public static final String DESCRIPTORTYPE_MESSAGEBOX = "messagebox";
  public static final String DESCRIPTORTYPE_PAGE = "page";
  public static final String DESCRIPTORTYPE_POPUP = "popup";
  public static final String DESCRIPTORTYPE_PRESENTATION = "presentation";
  public static final String INSTANCECLASS_CONTROLINSTANCE = "psdi.webclient.system.controller.ControlInstance"; 
	public static final String INSTANCECLASS_COMPONENTINSTANCE = "psdi.webclient.system.controller.ComponentInstance";
	
	/**
	 * Every property loaded by loadProperties, in document order; unlike the map, a repeated name
	 * appears here once per occurrence, and copyProperties leaves this list untouched.
	 */
	public List<Property> orderedProperties = new ArrayList<Property>();
	

  
  private String name;
  private Element element;
  /**
   * Keys are the property names as loadProperties lowercased them, so lookups through getProperty
   * and hasProperty must use lowercase keys.
   */
  private HashMap<String, Property> properties = new HashMap<String, Property>();
  
  BaseDescriptor()
  {
  }

  public Element getElement()
  {
    return element;
  }

  void setElement(Element element)
  {
    this.element = element;
  }

  public String getName()
  {
    return name;
  }

  void setName(String name)
  {
    this.name = name;
  }

  /**
   * Creates the map on first use if it is null, so callers always get a map they can add to.
   */
  public HashMap<String, Property> getProperties()
  {
    if (this.properties == null)
      this.properties = new HashMap<String, Property>();
    return properties;
  }

  /**
   * Replaces the current map with a new one holding a copy of each given Property, made with the
   * Property copy constructor and keyed by its name; a null argument keeps the current map.
   */
  void copyProperties(HashMap<String, Property> props)
  {
    if (props == null)
      return;

    this.properties = new HashMap<String, Property>();
    Property prop;
    Iterator<Property> itr = props.values().iterator();
    while (itr.hasNext())
    {
      prop = itr.next();
      this.properties.put(prop.getName(), new Property(prop));
    }
  }

  void loadProperties(Element element)
  {
    // Lowercased, like each property name below, before both are passed to
    // addToTranslatableLabels.
    String descriptorName = (element.getAttribute("name")).toLowerCase();
    // All DOM reads run while holding the lock on the owning document, so they are serialized with
    // any other code that locks the same document.
    synchronized(element.getOwnerDocument())
    {
      // getElementsByTagName matches all descendants, not just direct children, so property-list
      // and property elements nested deeper under this element are read too.
      NodeList propList = element.getElementsByTagName("property-list");
      for(int k=0; k < propList.getLength(); k++)
      {
        Element pElement = (Element)propList.item(k);
        NodeList props = pElement.getElementsByTagName("property");
        for (int i = 0; i < props.getLength(); i++)
        {
          Element prop = (Element)props.item(i);
          String propertyName = (prop.getAttribute("name")).toLowerCase();
          Property property = new Property(propertyName);
          NodeList children = prop.getChildNodes();
          String dataTag;
          for (int j =0; j < children.getLength(); j++)
          {
            if (children.item(j) instanceof Element)
            {
              Element propData = (Element)children.item(j);
              dataTag = propData.getTagName();
              NodeList nodes = propData.getChildNodes();
              // Text collected from text children of the data element; stays empty when none is
              // found.
              String tmpValue = "";
              for(int z=0; z < children.getLength(); z++)
              {
                Node item = nodes.item(z);
                if (item != null && item.getNodeType() == Node.TEXT_NODE)
                {
                  tmpValue = item.getNodeValue();
                }
              }
              // A flag is set on the property from its name attribute; a translatable flag also
              // records this descriptor and property pair with the runtime.
              if (dataTag.equals("flag"))
              {
				String flagName = propData.getAttribute("name");
				if(flagName.equalsIgnoreCase("translatable"))
					WebClientRuntime.addToTranslatableLabels(descriptorName, propertyName);
                property.setFlagFromString(flagName);
              }
              else if (dataTag.equals("value"))
              {
                property.setValue(tmpValue);
              }
              else if (dataTag.equals("default-value") && WebClientRuntime.isNull(property.getValue()))
              {
                // default-value applies only while no value is set yet: value A followed by
                // default-value B keeps A, while default-value B followed by value A ends with
                // value A and default B.
                property.setValue(tmpValue);
                property.setDetaultValue(tmpValue);  
              }
            }
          }
          // A later property with the same name replaces the earlier one in the map, but both stay
          // in orderedProperties.
          this.properties.put(propertyName, property);
          orderedProperties.add(property);
        }    
      }
    }
  }
  
  /**
   * Uses the class chosen by getInstanceClass; returns null if that class cannot be loaded or
   * created.
   */
  public BaseInstance getInstance(WebClientSession wcs)
  {
    return getInstance(wcs, getInstanceClass());
  }
  

  /**
   * Loads className reflectively, creates it with its no-argument constructor and binds it to this
   * descriptor and the session. Any load, access, creation or runtime failure is printed and
   * yields null, so callers must check the result.
   */
  @SuppressWarnings("unchecked")
BaseInstance getInstance(WebClientSession wcs, String className)
  {
    try 
    {
      Class instanceClass = Class.forName(className);
      BaseInstance instance = (BaseInstance)instanceClass.newInstance();
      instance.setDescriptor(this);
      instance.setWebClientSession(wcs);
      return instance;
    }
    catch (ClassNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
    }
    catch (InstantiationException e)
    {
      e.printStackTrace();
    }
    catch (RuntimeException e)
    {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * A non-null instance-class attribute on the element takes precedence, as judged by
   * WebClientRuntime.isNull. Otherwise ComponentDescriptor and its subclasses get
   * ComponentInstance, and every other descriptor gets ControlInstance.
   */
  String getInstanceClass()
  {
    String handlerClass = null;
    if (element != null)
    {
      String temp = element.getAttribute(DESCRIPTORATTRIBUTE_HANDLER);
      if (!WebClientRuntime.isNull(temp))
      {
        handlerClass = temp;
        return handlerClass;
      }
    }
    // set default
    handlerClass = INSTANCECLASS_CONTROLINSTANCE;
    if (this instanceof ComponentDescriptor)
      handlerClass = INSTANCECLASS_COMPONENTINSTANCE;
    return handlerClass;
  }
  
  /**
   * Returns the value of the Property stored under key, or null when there is none; a plain String
   * entry is returned as it is.
   */
  public String getProperty(Object key)
  {
    Object o = this.properties.get(key);
    if (o == null)
        return null;
    
    if (o instanceof Property)
    {
      return ((Property)o).getValue();
    }    
  else if (o instanceof String)
  {
      return (String)o;
  }
  else
      return null;
  }

  /**
   * Does nothing here; subclasses override it to read their own element.
   */
  public void initialize(Element controlElement)
  {
  }
  
  public boolean hasProperty(String key)
  {
    return this.properties.containsKey(key);
  }
  
  /**
   * Returns the descriptor name, which is null until setName is called.
   */
  public String toString()
  {
      return name;
  }

}
