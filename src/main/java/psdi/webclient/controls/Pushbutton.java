package psdi.webclient.controls;

import java.lang.reflect.InvocationTargetException;

import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.runtime.WebClientRuntime;

/**
 * Push button control. Registers itself as the default button and the last button of its dialog.
 *
 * @see ControlInstance
 */

public class Pushbutton extends ControlInstance
{
  public static final String DEFAULTBUTTON_PROPERTY = "defaultbutton";
  public static final String LASTBUTTON_PROPERTY = "lastbutton"; // this is the ID of the last button in the dialog

    /**
     * Initialize the button. If "default" property is set for the pushbutton, it sets the "defaultbutton" property of the nearest parent that has one.
     */
     	@Override
    public void initialize()
    {
      super.initialize();

      // Only the nearest ancestor that declares a defaultbutton property is considered. The first
      // button to set it wins, and later default buttons leave it as it is.
      if (getProperty("default").equals("true"))
      {
        // try to set this button as the default
        ControlInstance parent = getParentInstance();
        while (parent != null)
        {
          if (parent.getDescriptor().getProperties().get(DEFAULTBUTTON_PROPERTY) != null)
          {  // we found a parent with a default button property in its render set
            if (!WebClientRuntime.isNull(parent.getProperty(DEFAULTBUTTON_PROPERTY)))
            {
              // it must already be set
              break;
            }
            else
            {
              // set it
              parent.setProperty(DEFAULTBUTTON_PROPERTY,getId()+ "-pushbutton_pushbutton");
              break;
            }
          }
          parent = parent.getParentInstance();
		}
        

      }
      // The grandparent is checked as the dialog, so the last button initialised under it
      // overwrites lastbutton. Buttons nested deeper never set it.
      ControlInstance dialog = getParentInstance().getParentInstance();
      if (dialog instanceof Dialog)
        dialog.setProperty(LASTBUTTON_PROPERTY, getId()+ "-pushbutton_pushbutton");
    }

  @Override
    public int render()
    throws    NoSuchMethodException,
              IllegalAccessException,
              InvocationTargetException
    {
        if (getProperty("mxevent").equals("ssaddnewattachmentimage"))
        {  // we are rendering the ss attach image button
            // Only display the ss add attachment button if attachments are allowed on the server
            String eventVal = WebClientRuntime.getWebClientSystemProperty("mxe.webclient.attachimage");
            // Only the exact value "0" suppresses the button. A missing property still renders it.
            if ("0".equals(eventVal))
            {  // attachments are not allowed, so suppress this button
                // Returning 1 without calling super.render means nothing is output for this
                // button.
                return 1;
            }

        }
        return super.render();
    }

  @Override
  public boolean stopRender() {
    return false;
  }

  @Override
  // The only button of its parent cannot be removed
  public boolean canRemove() {
    if (getParentInstance().getChildren().size() == 1) {
      return false;
    }
    return super.canRemove();
  }

}
