package psdi.webclient.system.runtime;

import java.util.Iterator;
import java.util.List;

import psdi.webclient.system.controller.ComponentInstance;
import psdi.webclient.system.controller.ControlInstance;

/**
 * The BindingDefinition class provides the definition of a binding for
 * ControlDescriptors.  This implementation allows for a default value
 * of property value attributes for the data attribute, input mode, and
 * label values.  The definition also allows for a default focus component
 * and a component for which data bean refreshes are sent.
 * 
 * @see ControlDescriptor
 */
public class BindingDefinition 
{
  private final String dataAttributeProperty;
  private final String inputModeProperty;
  private final String labelProperty;
  private ComponentDescriptor componentTmplt;
  private ComponentDescriptor notifyComponent;
  
  /**
   * Constructor for definition, provides default values for
   * the default data attribute, input mode, and label property
   * values.
   * 
   * @see #BindingDefinition(String, String, String)
   */
  BindingDefinition()
  {
    // These are the default control property names used for data attribute, input mode and label.
    this( "dataattribute", "inputmode", "label" );
  }
  
  /**
   * Method to retrieve the data attribute control property.  The value
   * of this property indicates the proper mapping attribute.
   * 
   */
  public String getDataAttributeProperty()
  {
    return dataAttributeProperty;
  }
  
  /**
   * Method to retrieve the input mode control property.  The value of
   * this property indicates the access mode for the control.
   * 
   */
  public String getInputModeProperty()
  {
    return inputModeProperty;
  }
    
  /**
   * Method to retrieve the label control property.  The value of this
   * property indicates the default label for the control
   * 
   */
  public String getLabelProperty()
  {
    return labelProperty;
  }
  
  /**
   * Constructor for the definition, takes in String values for the
   * different data attribute, input mode, and label property values.
   * 
   * @param dataAttrProp the property used for the data attribute mapping
   * @param inputmodeProp the property used to significate the input mode of 
   *                      the control
   * @param labelProp the property used to significate the default label for the
   *                      control
   */
  BindingDefinition( String dataAttrProp, String inputmodeProp, String labelProp )
  {
    this.dataAttributeProperty = dataAttrProp;
    this.inputModeProperty = inputmodeProp;
    this.labelProperty = labelProp;
  }
  
  /**
   * Method used to aid the mechanism in which component templates can be
   * used to identify focus and notify components.  Sets the component which
   * the instance of the binding definition should focus to.
   */
  public void setFocusComponent( ComponentDescriptor componentTmplt )
  {
    this.componentTmplt = componentTmplt;
  }
  
  /**
   * Method to set the notify component binding.  Sets the component template
   * for which bean refresh notifications of data changes gets posted.
   * 
   */
  public void setNotifyComponent( ComponentDescriptor component )
  {
    this.notifyComponent = component;
  }
  
  /**
   * Depth-first search matching on descriptor identity, not equality; elements that are not
   * ComponentInstance are skipped, along with their children.
   */
  private ComponentInstance findComponent( List components,
                                           ComponentDescriptor template )
  {
    ComponentInstance component, retComponent;
    Object comp;
    if ( components != null )
    {
      for (Iterator compIt = components.iterator(); compIt.hasNext();)
      {
        comp = compIt.next();
        if ( comp instanceof ComponentInstance )
        {
          component = (ComponentInstance)comp;
          // A null template matches only a component whose descriptor is also null.
          if ( component.getDescriptor() == template )
          {
            return component;
          }
          if (component.hasChildren())
          {
            retComponent = findComponent( component.getChildren(),
                                          template );
            if (retComponent != null) return retComponent;
          }
        }
          
      }
    }
    return null;
  }
  
  /**
   * Method to search through the components of a control and return the first
   * available component whose descriptor is the assigned focus component
   * for this definition.
   * 
   * @param control the control whose components are searched
   * @return null if the component list is null or if a component with the
   *         focus descriptor could not be located
   */
  public ComponentInstance findFocusComponent(ControlInstance control)
  {
    return findComponent( control.getComponents(), 
                          this.componentTmplt );
  }
  
  /**
   * Method to search through the components of a control and return the first
   * available component whose descriptor is the assigned notify component
   * for this definition.  If no component could be found or no notify
   * component was designated the mechanism will return the component determined
   * to be the focus component of the definition or the first available component
   * in the list.
   * 
   * @param control the control whose components are searched
   * @return null if the component list is null
   * @see #findFocusComponent(ControlInstance)
   */
  public ComponentInstance findNotifyComponent( ControlInstance control )
  {
    // The fallback order is the notify component, then the focus component, then the first
    // top-level ComponentInstance.
    ComponentInstance foundComponent = findComponent( control.getComponents(),
                                                      this.notifyComponent );
    if ( foundComponent == null )
    {
      foundComponent = findFocusComponent(control);
    }
    if ( foundComponent == null )
    {
      List components = control.getComponents();
      if ( components != null )
      {
        for (Iterator compIt = components.iterator(); compIt.hasNext();)
        {
          Object comp = compIt.next();
          if ( comp instanceof ComponentInstance )
          {
            foundComponent = (ComponentInstance)comp;
            break;
          }
        }
      }
    }
    return foundComponent;
  }
}
