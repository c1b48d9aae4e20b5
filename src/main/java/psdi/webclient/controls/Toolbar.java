package psdi.webclient.controls;

import psdi.webclient.system.controller.ControlInstance;

/**
 * Render control for toolbar
 */
public class Toolbar extends ControlInstance
{

/**
* Set the label and render the toolbar if it or any of its children needs it
*/
  public int render() throws NoSuchMethodException,IllegalAccessException,java.lang.reflect.InvocationTargetException
  {
             
     String showAllControls = (String)getWebClientSession().getCurrentApp().get("showallcontrols");
     if ("true".equals(showAllControls))
           setProperty("label",getType());
     else
           setProperty("label","");  

     // preRender is run on every render, so a change in any section child brings the whole toolbar
     // back.
     this.setNeedsToBeRendered(this.preRender());
     
     if (needsRender() || needsToBeRendered)
           return super.render();
           
     // Returns 1 without rendering when neither the toolbar nor any child changed.
     return 1;    
  }
  
  /**
 * Go through all children and preRender each accordingly
 */
    public boolean preRender()
    {
        boolean needsRender = false;
        java.util.Iterator<psdi.webclient.system.controller.BaseInstance> sections = getChildren().iterator();
       
        while (sections.hasNext())
        {
            // Only two levels are checked, sections and their direct children.
            ControlInstance tbSection = (ControlInstance)sections.next();          
            
            java.util.Iterator<psdi.webclient.system.controller.BaseInstance> sectionChildren = tbSection.getChildren().iterator();    
              
            while (sectionChildren.hasNext())
            {   
                ControlInstance tbSectionChild = (ControlInstance)sectionChildren.next();
                               
                // The loop does not stop at the first true, so every child still runs preRender.
                if(tbSectionChild.preRender())
                    needsRender = true;
            }
        }       
        return needsRender;
    }
    
  public boolean needsRendering()
  {
      return needsToBeRendered;
  }
  
/**
 * setNeedsToBeRendered
 * @param needs 
 */ 
  public void setNeedsToBeRendered(boolean needs)
  {
        needsToBeRendered = needs;
  }
  
  boolean needsToBeRendered; // special check because toolbar and toolbar child can be rerendered
}
