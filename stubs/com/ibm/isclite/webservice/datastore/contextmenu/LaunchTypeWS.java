// Stand-in for outside code: a console service's context-menu type that no package registry serves.
package com.ibm.isclite.webservice.datastore.contextmenu;

/**
 * The type of launch entries asked for (e.g. WEB_URL); a plain holder here.
 */
public class LaunchTypeWS
{
    private String launchType;

    public LaunchTypeWS()
    {
    }

    public String getLaunchType()
    {
        return launchType;
    }

    public void setLaunchType(String launchType)
    {
        this.launchType = launchType;
    }
}
