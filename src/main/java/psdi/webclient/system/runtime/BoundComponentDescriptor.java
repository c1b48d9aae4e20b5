/*
 * Component descriptor that adds no behavior; initialize just delegates to ComponentDescriptor.
 */
package psdi.webclient.system.runtime;

import org.w3c.dom.Element;

public class BoundComponentDescriptor extends ComponentDescriptor 
{
  public BoundComponentDescriptor() 
  { 
  }
  
  public void initialize(Element controlElement)
  {
    super.initialize(controlElement);
  }
}
