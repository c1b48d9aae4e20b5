// Stand-in for outside code: a console service's context-menu type that no package registry serves.
package com.ibm.isclite.webservice.datastore.contextmenu;

/**
 * An application that the context menu leaves out, with its indicator; a plain holder here.
 */
public class ExcludeApplicationIDWS
{
    private String applicationID;
    private String indicator;

    public ExcludeApplicationIDWS()
    {
    }

    public void setApplicationID(String applicationID)
    {
        this.applicationID = applicationID;
    }

    public void setIndicator(String indicator)
    {
        this.indicator = indicator;
    }
}
