package psdi.webclient.system.controller;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import psdi.webclient.system.runtime.BaseDescriptor;
import psdi.webclient.system.runtime.ComponentDescriptor;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;

/**
 * Node of the control tree: holds string properties, an ordered child list and a parent link, and
 * records which properties changed so that only those need be sent again.
 */
public class BaseInstance implements Cloneable
{
  public static final int EXCEPTION_NONE = -1;
  public static final int EXCEPTION_WARNING = 0;
  public static final int EXCEPTION_REQUIREDFIELD = 1;
  public static final int EXCEPTION_YESNOCANCEL = 2;
  public static final int EXCEPTION_ERROR = 3;
  public static final int EXCEPTION_SMARTFILL = 4;

  public static final int NO_PROMPT_WITH_WARNING = 0; 
  public static final int PROMPT_WHEN_WARNING_EXIST = 1; 
  public static final int FORCE_WARNING_HANDLING = 2;

  WebClientSession webClientSession;
  private BaseInstance parent;
  private List<BaseInstance> children;
  protected Map<String, String> properties;
  protected String type;
  private BaseDescriptor descriptor;
  boolean onTableRow; // true if this instance is on a table row

  // indicates whether or not this instance is to be considered in designer processes, such
  // as the ProtoBuilder.
  private boolean considerInDesigner;

  // contains a list of the names of the properties that have been added, changed
  // or removed via the setProperty or removeProperty methods.
  // To clear this list, use clearPropChangeList().
  protected ArrayList<String> changedProperties;
  
  private PageInstance myPage;
  private String renderID;
  
  /**
   * A set of page specific tags for the control.
   */
  public HashMap presentationTags = new HashMap();
  
  /**
   * Returns the control's id.
   * @return String control's id
   */
  public String getId()
  {
    return getProperty("id");
  }

  /**
   * Takes the control's id attribute and returns a safe version with every '-' replaced by '_'.
   * @return String control's id
   */
  public String getSafeId()
  {
    // Throws NullPointerException when no "id" property is set.
    String safeId = getId().replace('-', '_');
    return safeId;
  }
  
  public void setRenderId(String id) {
	  this.renderID = id;
  }
  
  public String getRenderId() {
	  // Falls back to the id lazily, so a render id set later overrides it, and a null id is
	  // looked up again on every call.
	  if (renderID == null)
		  return getId();
	  return renderID;
  }

  /**
   * Sets the web client session for this control.
   * @param wcs The web client session of this control instance
   */
  public void setWebClientSession(WebClientSession wcs)
  {
    webClientSession = wcs;
  }

  /**
   * Returns the web client session for this control.
   * @return WebClientSession object for this control
   */
  public WebClientSession getWebClientSession()
  {
    return webClientSession;
  }

  /**
   * Adds the specified child to this control at the next free location.
   * @param child A BaseInstance control object
   */
  public void addChild(BaseInstance child)
  {
    // Null children are dropped silently, so the list never holds null.
    if (child==null)
      return;
    getChildren().add(child);
  }

  /**
   * Adds the specified object to this control at the specified location.
   * The List class will move all existing controls after the index, though
   * the controls will still contain pointers to their true parent,
   * of course.
   * @param child A BaseInstance control object
   * @param index The location the child should be inserted
   */
  public void addChild(BaseInstance child, int index)
  {
    if (child==null)
      return;
    // Any negative index appends, which lets callers ask for "end of list" without knowing the
    // size.
    if (index<0)
      getChildren().add(child);
    else
      getChildren().add(index, child);
  }

  /**
   * Returns the list of children objects.  If the list doesn't exist, it
   * is created.  Considering that this will be called for every control
   * in the list and the amount of controls is fairly high with any page or
   * kptemplate, I figure it is more efficient to initialize this list only as needed.
   * @return List A list of controls
   */
  public List<BaseInstance> getChildren()
  {
    // The list is created on first use; getChildCount avoids creating it.
    if (children==null)
      children = new ArrayList<BaseInstance>();
    return (children);
  }

  /**
   * Clears the child list
   */
  public void clearChildren()
  {
    if (children != null)
      children.clear();
  }
  
  /**
   * Returns the parent control object.
   * @return BaseInstance The control's parent
   */
  public BaseInstance getParentInstance()
  {
    return (parent);
  }

  /**
   * Sets the parent control object.
   * @param p The parent control object
   */
  public void setParent(BaseInstance p)
  {
    parent = p;
  }

  /**
   * Looks at the control and determines whether or not it has set the
   * specified property.  This ignores any defaulting of properties.
   * @param key Property name
   * @return boolean True if it has been set explicitly
   */
  public boolean hasLocalProperty(String key)
  {
    if ((properties != null) && properties.containsKey(key))
      return true;
    return false;
  }

  /**
   * Returns true if the instance is on a table row.
   * @return boolean True if the instance is on a table row
   */
  public boolean isOnTableRow()
  {
    return onTableRow;
  }

  /**
   * If there is a row number, return it. If we cannot find an explicit row number and this
   * control is on a table row, use the row of the current event. We accept that row as our
   * row number only if there is no rownum property set for this instance.
   * @return String The row number
   */
  public String getRowNum()
  {
    String value = null;
    String key = "rownum";

    if (isOnTableRow())
    {
      // Needs a session with a current event even when the rownum property is set, because the
      // event row is read first.
      int eventRow = getWebClientSession().getCurrentEvent().getRow();
      String row = getProperty(key);
      // An explicit rownum wins; the event row is used only when it is not negative, so no row
      // gives "-1".
      if (!WebClientRuntime.isNull(row))
        value = row;
      else if (eventRow >= 0)
        value = eventRow + "";
    }
    else
      value = this.getProperty(key);
    return (value == null) ? "-1" : value;
  }

  /**
   * Returns the control's property value.
   * @param key Property name
   * @return String Property value
   */
  public String getProperty(String key)
  {
    if (key != null && properties != null)
      return properties.get(key);
    return (null);
  }

  /**
   * Initializes an empty set of properties.
   */
  public void initProperty()
  {
    // Replaces the map only when one already exists; a null map stays null until setProperty
    // creates it.
    if (properties != null)
      properties = new HashMap<String, String>();
  }

  /**
   * Decides from the descriptor's property definition whether a key may be set: unknown keys are
   * refused, flag 32 refuses a second value outside debug mode, and flag 128 refuses conditional
   * sets.
   */
  protected boolean canSetProperty(String key, boolean conditional, boolean showWarning)
  {
    Property dProp = getDescriptor().getProperties().get(key);
    if (dProp == null)
    {
      if (showWarning)
      {
        // Frame 3 of this fresh stack trace is taken as the caller that asked for the set; adding
        // or removing a wrapper call in between shifts which frame gets reported.
        StackTraceElement[] elements = (new java.lang.Exception()).getStackTrace();
        if (getDescriptor() instanceof ComponentDescriptor)
          getWebClientSession().printDebugMessage(2, "WARNING!!!!! The property " + key + " does not exist in the component descriptor for " + ((ComponentDescriptor) getDescriptor()).getJSPFileName() + " in class " + getClass().getName());
        else
          getWebClientSession().printDebugMessage(2, "WARNING!!!!! The property " + key + " does not exist in the control descriptor for " + getDescriptor().getName() + " in class " + getClass().getName());
        getWebClientSession().printDebugMessage(2, "          " + elements[3].getFileName() + ":" + elements[3].getLineNumber() + ">> " + elements[3].getMethodName() + "()");
      }
      return false;
    }
    // flag 32: final property
    if (!getWebClientSession().getDebug() && dProp.getFlag(32L) && !WebClientRuntime.isNull(getProperty(key)))
    {
      if (showWarning)
      {
        getWebClientSession().printDebugMessage(2, "WARNING!!!!! Trying to set final property: " + key + " on the " + (getDescriptor() instanceof ComponentDescriptor ? "component" : "control") + " " + getId());
      }
      return false;
    }
    if (conditional)
    {
      if (dProp.getFlag(128L))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Sets the property value for the control.
   * @param key Property name
   * @param value Property value
   * @param systemCheck indicates if we should check whether this property can be set according to the ctlproperties.xml definition for this control
   * @param showWarnings indicates if warnings are printed when the property cannot be set
   * @return boolean indicates if the property could be set
   */
  public boolean setProperty(String key, String value, boolean systemCheck, boolean showWarnings)
  {
    if (key == null)
      return false;
    boolean canSet = true;

    if (systemCheck)
    {
      // systemCheck is passed as the conditional argument, so every checked set is refused for
      // flag-128 properties.
      canSet = canSetProperty(key, systemCheck, showWarnings);
    }
    if (canSet)
    {
      if (properties == null)
        properties = new HashMap<String, String>();

      // set the change flag whenever a value changes - not when we are initially
      // loading properties
      if (!webClientSession.getCurrentEvent().getType().equals("loadapp"))
      {
        String currentValue = getProperty(key);
        // Counts a change only when the value really differs, null included: null to "a" and "a"
        // to null both count, "a" to an equal "a" does not.
        if (currentValue != value && (currentValue == null || !currentValue.equals(value)))
        {
          propertyChanged(key);
        }
      }

      properties.put(key, value);
    }
    return canSet;
  }
  
  public void setProperty(String key, String value)
  {
    // Unchecked set, so an unknown or final key is still stored.
    setProperty(key, value, false, true);
  }

  /**
   * Removes the specified property from the control's property list.
   * @param key Property name
   */
  public void removeProperty(String key)
  {
    if (key == null)
      return;
    if (properties == null)
      return;

    // record the fact that we removed a property - this is done because we may wish to know
    // that a property has changed - but we cannot guarantee having the old value. this
    // denotes that its possible the old value existed and was removed.
    if (properties.remove(key) != null)
    {
      propertyChanged(key);
    }
  }

  /**
   * Returns the string value of the given property.
   * @param key Property key
   * @return String Property value as a string
   */
  public String getString(String key)
  {
    return getProperty(key);
  }

  /**
   * Returns true if the property's value was true.
   * @param property Property key
   * @return boolean Property value as a boolean
   */
  public boolean getBoolean(String property)
  {
    String prop = getProperty(property);
    // Anything other than a case-insensitive "true" reads as false.
    if (!WebClientRuntime.isNull(prop))
        return Boolean.valueOf(prop);
    return false;
  }
  /**
   * Returns the property value parsed as an integer. If the property is not
   * set then the value passed in as the DEFAULTVALUE is returned.
   * @param property Property key
   * @param defaultValue Default value to return if key cannot be found
   * @return int Property value as an int
   */
  public int getInt(String property, int defaultValue)
  {
    String prop = getProperty(property);
    if (!WebClientRuntime.isNull(prop))
      return Integer.parseInt(prop);
    return defaultValue;
  }

  /**
   * This is a convenience routine for handlers to get a handler for the parent. It
   * also ensures we are returning a reference to the handler object and not an actual
   * BaseInstance (or subclass) object.
   * @return Handler The control's parent's ControlHandler object
   */
  public ControlHandler getParent()
  {
    // Assumes the parent exists and is a ControlInstance; otherwise this throws.
    return((ControlInstance)getParentInstance()).getAdaptorInstance();
  }

  /**
   * Calls the control's specified event handler.
   * @param event WebClientEvent object
   * @return int The return of the event handler
   */
  public int handleEvent(WebClientEvent event) throws java.lang.NoSuchMethodException, java.lang.IllegalAccessException, InvocationTargetException
  {
    return (handleEvent(event.getType(), event));
  }

  /**
   * Calls the specified control handler.
   * @param methodName Event handler name
   * @param event WebClientEvent object
   * @return int The return of the event handler
   */
  public int handleEvent(String methodName, WebClientEvent event) throws java.lang.NoSuchMethodException, java.lang.IllegalAccessException, InvocationTargetException
  {
    // Calls a public method with no arguments whose name is the event type, so every event type
    // needs a matching handler method.
    Method method = getClass().getMethod(methodName, (Class[]) null);
    Object retInt = method.invoke(this, (Object[]) null);
    // The event is marked processed only when the handler returns normally.
    event.setProcessed();
    if (retInt instanceof java.lang.Integer)
      return ((Integer) retInt).intValue();
    else
      return 2;
  }

  /**
   * If the control has a specific need to set and capture properties when
   * it is instantiated or cloned, the control can overwrite this method.
   */
  public void initialize()
  {
  }

  /**
   * Returns the descriptor that created this instance.
   * @return Descriptor for the control
   */
  public BaseDescriptor getDescriptor()
  {
    return descriptor;
  }

  /**
   * Sets the descriptor that created this instance.
   * @param descriptor The descriptor object that describes the control
   */
  public void setDescriptor(BaseDescriptor descriptor)
  {
    this.descriptor = descriptor;
    // The type follows the descriptor, replacing any type set before; a null descriptor throws
    // here.
    this.type = descriptor.getName();
  }

  /**
   * Returns the type of control this is.
   * @return String The control's type
   */
  public String getType()
  {
    return type;
  }

  /**
   * Returns the localized type of control this is given locale
   * information from the session.
   * @return String The localized type of control that this instance is.
   */
  public String getLocalizedType()
  {
    String key = "componentType";
    String lType = getWebClientSession().getMessage(key, type);

    //Check if localized string not found, then use English type name
    boolean typeNotFound = lType.equals(key + "/" + type);
    if (typeNotFound)
      lType = type;

    if (!WebClientRuntime.isNull(lType))
      return lType + "...";
    else
      return type;
  }

  /**
   * Sets the type of the control to the specified.  The type is an internal name
   * designated by the module creators - it's not the same as the property "controltype".
   * @param type Type of control (text, table, figure out your own classes)
   */
  public void setType(String type)
  {
    this.type = type;
  }

  /**
   * Returns the number of children the control has.  If no children exist, zero is
   * returned.  This method's purpose is speed: you can know the number of children
   * without the object needing to create one to hold them.
   * @return int Count of children
   */
  public int getChildCount()
  {
    if (children == null)
      return 0;
    return children.size();
  }

  /**
   * Set if the instance is to be considered in designer processes, such as the ProtoBuilder.
   * @param considerInDesigner indicates whetehr or not it should be considered
   */
  public void setConsiderInDesigner(boolean considerInDesigner)
  {
    this.considerInDesigner = considerInDesigner;
  }

  /**
   * Indicates if the instance is to be considered in designer processes, such as the ProtoBuilder.
   * @return considerInDesigner indicates whetehr or not it should be considered
   */
  public boolean getConsiderInDesigner()
  {
    return considerInDesigner;
  }

  /**
   * Clears the property list, removing all properties.  This gives the control
   * a clean slate on what can be set.  This does NOT alter the changed properties list -
   * this must be done by issuing a clearPropChangeList().
   */
  public void clearProperties()
  {
    properties = new HashMap<String, String>();
  }

  /**
   * Clones this control, returning a new control with a copy of the
   * current control's properties and clones of its children, giving it the new id specified
   * @param newId Id to use for the clone
   * @return Object New control object
   */
  public Object clone(String newId)
  {
    return clone(newId, "");
  }

  /**
   * Clones this control, returning a new control with a copy of the
   * current control's properties and clones of its children, giving it the new id specified.
   * This variant accepts an append to each clones child id.
   * @param newId Id to use for the clones
   * @param childIdAppend String to append to each clones child object id
   * @return Object New control object
   */
  public Object clone(String newId, String childIdAppend)
  {
    BaseInstance xcopy = null;

    try
    {
      // The shallow clone shares every field with the original; the lines below give it its own
      // properties and children, while session, descriptor, page and changed-property list stay
      // shared.
      xcopy = (BaseInstance) super.clone();
      xcopy.setParent(null);
      xcopy.clearProperties();

      // we make a new list, so we copy so we don't allow references between two lists
      Map<String, String> copyProp = new HashMap<String, String>(properties);
      xcopy.properties = copyProp;
      // Goes through setProperty, so the session must have a current event, and the new id is
      // recorded as changed on the list shared with the original.
      xcopy.setProperty("id", newId);
      xcopy.children = null;
      xcopy.clearChildren();

      if (children != null)
      {
        for (int x = 0; x < children.size(); x++)
        {
          // Children use the plain clone(), so their own children are not renamed with the suffix.
          BaseInstance child = (BaseInstance) children.get(x).clone();
          if (child.properties != null)
            child.properties = new HashMap<String, String>(child.properties);
          child.setProperty("id", child.getId() + childIdAppend);
          xcopy.addChild(child, -1);
        }
      }
      return xcopy;

    }
    catch (CloneNotSupportedException e)
    {
      throw new InternalError(e.toString());
    }
  }

  /**
   * Cleans up the object, freeing memory and preparing the object for recycling.  To be
   * honest, "null" can't be recycled, but making the object as if it was just created
   * doesn't work either.
   * <p>
   * We are expecting this class will be sub-classed, so we should think about the order in
   * which we do this procedure - it should be from most specific to least specific to ensure
   * we can clean up resources and objects that hold resources. Wait until after we clean up
   * those objects to null them (if) they are referenced by the object we are currently
   * cleaning up.
   */
  public void cleanup()
  {
    // Table columns are left whole, children included; they are not torn down.
    if ("tablecol".equals(type))
    {
      return;
    }
    
    // Recurse into children.
    if (children != null)
    {
      Iterator<BaseInstance> i = children.iterator();
      while (i.hasNext())
      {
        BaseInstance bi = i.next();
        if (bi != null)
          bi.cleanup();
      }
    }

    // Fields are cleared only after the children have been cleaned up, so a child's cleanup can
    // still reach this node.
    webClientSession = null;
    parent = null;
    children = null;
    properties = null;
    type = null;
    myPage = null;
    descriptor = null;
    changedProperties = null;
  }

  /**
   * Returns true if the specified property has changed.
   * @param property Property name
   * @return boolean True if the property specified changed
   */
  public boolean hasPropertyChanged(String property)
  {
      return changedProperties != null && changedProperties.contains(property);
  }

  /**
   * Returns true if any property has changed since the last time changed properties were cleared.
   * @return boolean True if any property has changed
   */
  public boolean hasAnyPropertyChanged()
  {
      return changedProperties != null && !changedProperties.isEmpty();
  }
  
  /**
   * Call this method every time you change a property in the internal properties list
   * of an instance. This ensures we know which properties of an element have changed and allows
   * us to only send down changed properties as opposed to all of them (better efficiency). If the
   * property name already exists we don't add it.
   * @param property String name of property that changed
   */
  protected void propertyChanged(String property)
  {
    if (changedProperties == null)
      changedProperties = new ArrayList<String>();

    // Keeps each name only once, in the order of its first change.
    if (! changedProperties.contains(property))
    {
      changedProperties.add(property);
    }
  }

  /**
   * Allows us to retrieve the changed properties list.
   * @return ArrayList Properties that have changed (names)
   */
  protected ArrayList<String> getChangedProperties()
  {
      return changedProperties;
  }
  
  /**
   * Provides a mechanism to clear the properties changed list.  This is used AFTER a list of changed properties
   * is written out.
   */
  protected void clearPropChangeList()
  {
    if (changedProperties != null)
      changedProperties.clear();
  }

  /**
   * Method to determine if the instance is visible as per its display property value.
   * @return boolean True if the instance is visible
   */
  public boolean isVisible()
  {
      // Only an exact lowercase "false" hides the instance; a missing value counts as visible.
      return ! "false".equals(getProperty("display"));
  }

  /**
   * Method to get the page object from any point in the hierarchy.
   * @return PageInstance Page this control is on or a page itself 
   */
  public PageInstance getPage()
  {
      // The page is cached on first lookup; a node outside any page with no parent throws here.
      if (myPage == null)
      {
          if (this instanceof PageInstance)
              myPage = (PageInstance) this;
          else
              myPage = getParentInstance().getPage();
      }

      return myPage;
  }

  /**
   * Set the page object for this control.
   * @param page The PageInstance for this control
   */
  void setPage(PageInstance page)
  {
      myPage = page;
  }
  
  public String toString()
  {
  	String id = getId();
  	String string = getClass().getSimpleName()+" [id: "+id;
  	
  	String renderId = getRenderId();
  	// Throws when the id is null.
  	if (! id.equals(renderId))
  	  string += ", renderId: "+renderId;
  	
  	string +="]";
  	return string;
  }
}
