// Stand-in for outside code: a console's context-menu service type that no package registry serves.
package com.ibm.tivoli.contextmenuservice;

/**
 * An entry of the context menu: an application that can be launched on a resource.
 */
public interface ILaunchEntry
{
    public String getUniqueName();

    public String getDisplayName();

    public String getApplicationURL();

    public String getApplicationURLAsRegistered();

    public String getBrowserWindowId();
}
