package psdi.webclient.system.controller;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Handler that gives adaptors a simple interface to a control instance.
 */
public class ControlHandler
{
  public static final int CANCEL_EVENT = 0;

  /**
   * Weak reference to the control instance this handler belongs to.
   */
  private WeakReference masterInstance = null;

  /**
   * Creates a handler for the given master instance.
   *
   * @param masterInstance master instance associated to this handler instance
   */
  public ControlHandler(ControlInstance masterInstance)
  {
    // Held weakly so this handler does not keep its control alive; once the control is collected,
    // every method here throws NullPointerException.
    this.masterInstance = new WeakReference(masterInstance);
  }

  /**
   * Returns the control instance this handler belongs to.
   *
   * @return ControlInstance reference
   */
 public ControlInstance getMasterInstance()
 {
   return (ControlInstance) masterInstance.get();
 }

  /**
   * Reports the property value for the specified key.
   *
   * @param key - Property key
   * @return Property value
   */
  public String getProperty(Object key)
  {
    // Throws ClassCastException when the key is not a String.
    return (getProperties().getString((String) key));
  }

  /**
   * Returns access to the properties associated to this class.
   * Used to access the properties via the handler.properties.get().
   *
   * @return properties associated to the controls
   */
  public ControlProperties getProperties()
  {
    return (getMasterInstance().getProperties());
  }

  /**
   * Sets the property value for the specified key.
   *
   * @param key - Property key
   * @param value - Property value
   */
  public void setProperty(String key, String value)
  {
    getMasterInstance().setProperty(key, value);
  }

  /**
    * Triggers event processing for the linked MI with the corresponding
    * event parameter and returns one of the event return codes.
    *
    * @param event - event We'd like to run through event processing
    */
   public int handleEvent(WebClientEvent event)
  {
    try
    {
      return (getMasterInstance().handleEvent(event));
    }
    catch (Throwable t)
    {
      // Any failure, the handler's own exceptions included, is only printed and gives 2 instead of
      // reaching the caller.
      t.printStackTrace();
      return 2;
    }
  }

  /**
   * Returns an ArrayList containing the handlers for each of the controls children.  They will be in
   * the order assigned.
   *
   * @return List of child controls
   */
  public ArrayList getChildren()
  {
    List childses = getMasterInstance().getChildren();
    ArrayList newAL = new ArrayList(childses.size());

    Iterator childI = childses.iterator();
    while (childI.hasNext())
    {
      newAL.add(((ControlInstance) (childI.next())).getAdaptorInstance());
    }
    return newAL;
  }

  /**
   * Convenience method to return the ID for this control.
   *
   * @return Control ID
   */
  public String getId()
  {
    return (getMasterInstance().getId());
  }

  /**
   * Returns the control's parent.  If no parent is available, returns null.
   *
   * @return Parent ControlHandler or null if no parent
   */
  public ControlHandler getParent()
  {
    ControlInstance parent = getMasterInstance().getParentInstance();
    return ((parent == null) ? null : parent.getAdaptorInstance());
  }

  /**
   * Finds the handler of the control with the given id on the pages of the
   * application's page stack.
   *
   * @return Handler with the corresponding Id, or null if none is found
   */
  public ControlHandler getRegisteredHandler(String id)
  {
    ControlInstance masterInstance = getMasterInstance();
    // An app looks through its own page stack; any other control goes through its page, so it must
    // already be placed on one.
    AppInstance app = masterInstance instanceof AppInstance ? (AppInstance) masterInstance : masterInstance.getPage().getAppInstance();
    // Pages are searched in stack order, and the first page holding the id wins.
    Iterator pageI = app.getPageStack().iterator();
    while (pageI.hasNext())
    {
      PageInstance page = (PageInstance) pageI.next();

      // scan the page and look
      ControlInstance ci = page.getControlInstance(id);
      if (ci != null)
        return ci.getAdaptorInstance();
    }

    return null;
  }
}
