// Stand-in for outside code: a console service's context-menu type that no package registry serves.
package com.ibm.isclite.webservice.datastore.contextmenu;

/**
 * An entry of the console's context menu as its web service answers it; a plain holder here.
 */
public class LaunchEntryWS
{
    private String uniqueName;
    private String displayName;
    private String description;
    private int ordinal;
    private String portletAppUid;
    private String applicationURL;
    private String applicationURLAsRegistered;
    private LaunchTypeWS launchType;
    private LaunchEntryWS[] launchEntries;
    private LaunchedApplicationParameterWS[] launchedApplicationParameters;

    public LaunchEntryWS()
    {
    }

    public String getUniqueName()
    {
        return uniqueName;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public String getDescription()
    {
        return description;
    }

    public int getOrdinal()
    {
        return ordinal;
    }

    public String getPortletAppUid()
    {
        return portletAppUid;
    }

    public String getApplicationURL()
    {
        return applicationURL;
    }

    public String getApplicationURLAsRegistered()
    {
        return applicationURLAsRegistered;
    }

    public LaunchTypeWS getLaunchType()
    {
        return launchType;
    }

    public LaunchEntryWS[] getLaunchEntries()
    {
        return launchEntries;
    }

    public LaunchedApplicationParameterWS[] getLaunchedApplicationParameters()
    {
        return launchedApplicationParameters;
    }
}
