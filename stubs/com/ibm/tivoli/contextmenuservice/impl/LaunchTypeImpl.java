// Stand-in for outside code: a console's context-menu service type that no package registry serves.
package com.ibm.tivoli.contextmenuservice.impl;

/**
 * The type of launch entries asked for (e.g. WEB_URL); a plain holder here.
 */
public class LaunchTypeImpl
{
    private String launchType;

    public LaunchTypeImpl()
    {
    }

    public void setLaunchType(String launchType)
    {
        this.launchType = launchType;
    }
}
