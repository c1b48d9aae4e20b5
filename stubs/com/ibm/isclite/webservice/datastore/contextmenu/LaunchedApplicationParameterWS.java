// Stand-in for outside code: a console service's context-menu type that no package registry serves.
package com.ibm.isclite.webservice.datastore.contextmenu;

/**
 * A parameter of the application that a launch entry opens; a plain holder here.
 */
public class LaunchedApplicationParameterWS
{
    private String name;
    private String value;

    public LaunchedApplicationParameterWS()
    {
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }
}
