// Stand-in for outside code: a console's context-menu service type that no package registry serves.
package com.ibm.tivoli.contextmenuservice.internal.impl;

import java.util.List;

import com.ibm.tivoli.contextmenuservice.ILaunchEntry;

/**
 * A launch entry of the registry, with the entries under it; a plain holder here.
 */
public class LaunchEntryImpl implements ILaunchEntry
{
    private String uniqueName;
    private String displayName;
    private String applicationURL;
    private String applicationURLAsRegistered;
    private String browserWindowId;
    private List launchEntries;

    public String getUniqueName()
    {
        return uniqueName;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public String getApplicationURL()
    {
        return applicationURL;
    }

    public String getApplicationURLAsRegistered()
    {
        return applicationURLAsRegistered;
    }

    public String getBrowserWindowId()
    {
        return browserWindowId;
    }

    public List getLaunchEntries()
    {
        return launchEntries;
    }
}
