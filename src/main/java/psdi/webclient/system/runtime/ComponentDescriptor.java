/*
 * Describes one component of a control, linked to a parent component and to its control
 * descriptor, and holding child component descriptors. getInstanceTemplate makes a per-use copy
 * whose properties can be overridden by attributes of a component element. getInstance creates the
 * runtime ComponentInstance, taking its class from an instance-class property that may be
 * parameterized by control properties, and gives it an id built from the control id.
 */
package psdi.webclient.system.runtime;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

import psdi.webclient.system.controller.BaseInstance;
import psdi.webclient.system.controller.ComponentInstance;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.Property;
import psdi.webclient.system.session.WebClientSession;

public class ComponentDescriptor extends BaseDescriptor 
{
	private ComponentDescriptor parent;
	private ControlDescriptor controlDescriptor;
	private List<ComponentDescriptor> children = new ArrayList<ComponentDescriptor>(); 

  public ComponentDescriptor getInstanceTemplate(Element compElement)
  {
    ComponentDescriptor descClone;
	try 
	{
		// Object.clone copies fields shallowly, so the children list and property map are replaced
		// below to keep the template from sharing them with this descriptor.
		descClone = (ComponentDescriptor)clone();
	} 
	catch (CloneNotSupportedException e) 
	{
		e.printStackTrace();
		return null;
	}
  	descClone.children = new ArrayList<ComponentDescriptor>();
  	descClone.copyProperties(getProperties());
  	// Must run after copyProperties so that attribute overrides land on the copies, not on this
  	// descriptor's Property objects.
  	descClone.loadTmpltProperties(compElement);
  	
    return descClone;
  }
  
  public BaseInstance getInstance(WebClientSession wcs, ControlInstance control)
  {
	  // Outside design mode, any createindesignonly property, whatever its value, suppresses the
	  // component and null is returned.
	  if( !wcs.getDesignmode() && (getProperties().get("createindesignonly")!=null)  ) 
		  return null;
	  
	  // Allow the instance class to be overridden at run time by a property of the control
	  String className = null;
	  Property instanceClass = getProperties().get( "instance-class" );
	  if( instanceClass!=null )
	  {
		  instanceClass = new Property( instanceClass );
		  if( instanceClass.isParameterized() )
		  {
			  // Each parameter name is looked up as a control property, and a missing one becomes
			  // an empty string before the class name is built.
			  @SuppressWarnings("unchecked")
			List<String> paramValues = new ArrayList<String>();
			  @SuppressWarnings("unchecked")
			  List<String> params = instanceClass.getParameterList();
			  Iterator<String> itr = params.iterator();
			  while (itr.hasNext())
			  {
				String value = control.getProperty( itr.next() );
				paramValues.add( (value!=null)? value:"" );
			  }
			  className = instanceClass.getValue( paramValues );	
		  }
		  else
		  {
			  className = instanceClass.getValue();
		  }
	  }
	  
	  ComponentInstance instance;
	  // Without a usable instance-class property, the class comes from getInstanceClass.
	  if( !WebClientRuntime.isNull(className) )
	  {
		   instance = (ComponentInstance)super.getInstance(wcs, className);
	  }
	  else
		  instance = (ComponentInstance)super.getInstance(wcs);
	  if( instance!=null )
	  {
		  instance.setControl(control);
		  instance.setProperty("id", createComponentId( control.getProperty("id")) );
	  }
	  return instance;
  }

  /**
   * Joins with a hyphen: control id 'ctrl1' and component id 'btn' give 'ctrl1-btn'; a null
   * component id is reported and yields 'ctrl1-null'.
   */
  protected String createComponentId( String controlId )
  {
	  String id = getProperty("id");
	  if( WebClientRuntime.isNull(id) )
	  {
		  System.out.println("ERROR: Component id is null for control: "+ controlId+"  "+this.getName()+".  Please check the control registry.");
	  }
	 return controlId+ "-"+ (id);
  }
  
  public void addChild(ComponentDescriptor child)
  {
    this.getChildren().add(child);
  }
  
  public List<ComponentDescriptor> getChildren()
  {
    if (children == null)
        children = new ArrayList<ComponentDescriptor>();
  
    return children;  
  }
  
  public ComponentDescriptor getParent()
  {
    return parent;
  }

  public void setParent(ComponentDescriptor parent) 
  {
  	this.parent = parent;
  }
  
  public void setControlDescriptor(ControlDescriptor parent) 
  {
  	this.controlDescriptor = parent;
  }
  public ControlDescriptor getControlDescriptor() 
  {
  	return controlDescriptor;
  }

  /**
   * Only properties already in the map can be overridden: each one whose name matches a non-null
   * attribute on compElement takes that attribute's value, and other attributes are ignored.
   * Attribute names are matched case-sensitively against the lowercase property names.
   */
  void loadTmpltProperties( Element compElement )
  {
    synchronized(compElement.getOwnerDocument())
    {
      Iterator<Property> tmpltProps = getProperties().values().iterator();
      while( tmpltProps.hasNext() )
      {
        Property tmpltProp = tmpltProps.next();
        String xmlPropValue = compElement.getAttribute( tmpltProp.getName() );
        if( !WebClientRuntime.isNull(xmlPropValue) )
        {
          tmpltProp.setValue( xmlPropValue );
        }	
      }	
    }
  }
  /**
   * Returns the jsp-filename property, or null when it is not defined.
   */
  public String getJSPFileName()
  {
  	return getProperty("jsp-filename");
  }

}
