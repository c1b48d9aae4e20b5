package psdi.webclient.controls;

import psdi.webclient.system.controller.ControlInstance;

/**
 * Represents the items in a section of the toolbar
 */
public class ToolbarActions extends ControlInstance
{

    /**
     * Whether we have any buttons at all, used to prevent empty menus or toolbars from rendering.
     *
     */
    private boolean hasButtons = false;
    /**
     * Whether we have a "more button" menu.
     *
     */
    private boolean hasMenu = false;
    /**
     * Whether the last control rendered was separator.
     *
     */
    private boolean lastSep = false;

    public void initialize()
    {
        try
        {
            // Buttons are rebuilt from scratch on each initialize.
            clearChildren();
            hasButtons = false;
            String mboName = getProperty("mboname");
            psdi.webclient.system.controller.AppInstance app = getPage().getAppInstance();
            // Buttons come from the app toolbar options when mboname is empty; otherwise from the
            // application record's set of that name.
            if (psdi.webclient.system.runtime.WebClientRuntime.isNull(mboName))
            {
                Class[] paramTypes = new Class[0];
                Object[] params = new Object[0];

                java.util.TreeMap actionMap;
                actionMap = (java.util.TreeMap) app.getAppToolbarOptions();

                java.util.Iterator it = actionMap.values().iterator();

                int index = 0;
                while (it.hasNext())
                {
                    // Button ids are numbered by position in the TreeMap, in its key order.
                    ToolbarButton button = (ToolbarButton) getPage().createRuntimeControlInstance(getId() + "_button_" + index, "toolbarbutton", this);
                    hasButtons = true;
                    java.util.Hashtable option = (java.util.Hashtable) it.next();
                    java.util.Iterator iterator = option.keySet().iterator();
                    while (iterator.hasNext())
                    {
                        // copy each option entry to a button property
                        Object key = iterator.next();
                        // Keys are lowercased to become property names; a null option value throws
                        // and the catch ends the whole build.
                        button.setProperty(key.toString().toLowerCase(), option.get(key).toString());
                        button.setProperty("buttontype", "toolbar");
                        button.setProperty("cssclass", "toolbarbutton");
                        if (key.toString().equalsIgnoreCase("key"))
                        {
                            // The option named "key" becomes both the button's event and its
                            // signature option.
                            button.setProperty("mxevent", option.get(key).toString());
                            button.setProperty("sigoption", option.get(key).toString());
                        }
                    }
                    if (needsRender())
                    {
                        button.setNeedsRender(true);
                    }
                    index++;
                }
            }
            else if (app.getAppBean().getMbo() != null)
            {
                // The buttons of the application record's set of that name (WFTOOLBAR: the
                // workflow buttons of the application, with the active icon while their process
                // runs on the record); a button sends ROUTEWF with its process to the application,
                // whose bean starts the process on the record.
                psdi.mbo.MboSetRemote buttons = app.getAppBean().getMbo().getMboSet(mboName);
                psdi.mbo.MboRemote wfButton;
                for (int index = 0; (wfButton = buttons.getMbo(index)) != null; index++)
                {
                    ToolbarButton button = (ToolbarButton) getPage().createRuntimeControlInstance(getId() + "_button_" + index, "toolbarbutton", this);
                    hasButtons = true;
                    button.setProperty("label", wfButton.getString("description"));
                    button.setProperty("image", wfButton.getString(wfButton.getBoolean("active") ? "activeicon" : "icon"));
                    button.setProperty("mxevent", "ROUTEWF");
                    button.setProperty("eventvalue", wfButton.getString("processname"));
                    button.setProperty("targetid", app.getId());
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Buttons of a record's set are made again for the record shown.
     */
    public int render() throws NoSuchMethodException, IllegalAccessException, java.lang.reflect.InvocationTargetException
    {
        if (!psdi.webclient.system.runtime.WebClientRuntime.isNull(getProperty("mboname")))
            initialize();
        return super.render();
    }

    /**
     * Are there any buttons? Hide the toolbar if not.
     *
     */
    public boolean hasButtons()
    {
        // hasButtons is set by initialize when it creates at least one button.
        return hasButtons || hasMenu;
    }

    /**
     * Set the last item as a separator?
     *
     */
    public void setLastSep(boolean sep)
    {
        lastSep = sep;
    }

    /**
     * Was the last item a separator?
     *
     */
    public boolean wasLastSep()
    {
        return this.lastSep;
    }

    public boolean preRender()
    {
        boolean stop = false;
        boolean needsRender = false;

        java.util.Iterator buttons = getChildren().iterator();
        while (buttons.hasNext())
        {
            // Every child is assumed to be a ToolbarButton; any other child type throws
            // ClassCastException.
            ToolbarButton button = (ToolbarButton) buttons.next();
            if (button != null)
            {
                // preRender is run before checking for changes so that changes it makes are
                // counted.
                button.preRender();
                if (button.hasAnyPropertyChanged())
                    needsRender = true;
            }
        }
        return needsRender;
    }
}
