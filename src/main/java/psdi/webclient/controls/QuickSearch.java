/*
 * Quick search datasource control that re-renders only when its state has changed and, before each
 * render, puts the localized dropdown tooltip message into its properties.
 */
package psdi.webclient.controls;

import java.lang.reflect.InvocationTargetException;

import psdi.webclient.system.controller.DatasrcInstance;
import psdi.webclient.system.session.WebClientSession;

/**
 * Quick Search
 * 
 */

public class QuickSearch extends DatasrcInstance
{
 
    public QuickSearch()
    {
    }

    public boolean preRender()
    {
        return hasChanged();
    }
    
    public int render() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
    {
        WebClientSession wcs = getWebClientSession();
        // The tooltip text comes from the session's message lookup on every render.
        setProperty("dropdowntooltip", wcs.getMessage("jspmessages", "quicksearchdropdown"));
        return super.render();
    }

}
