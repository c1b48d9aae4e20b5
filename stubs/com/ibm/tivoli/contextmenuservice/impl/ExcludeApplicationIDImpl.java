// Stand-in for outside code: a console's context-menu service type that no package registry serves.
package com.ibm.tivoli.contextmenuservice.impl;

/**
 * An application that the context menu leaves out, with its indicator; a plain holder here.
 */
public class ExcludeApplicationIDImpl
{
    private String applicationID;
    private String indicator;

    public ExcludeApplicationIDImpl()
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
