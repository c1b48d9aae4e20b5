// Stand-in for outside code: a portal's portlet service type that no package registry serves.
package com.ibm.portal.portlet.service;

/**
 * The home of a portal's portlet service, found in JNDI, that gives the service's object.
 */
public interface PortletServiceHome
{
    public Object getPortletService(Class service) throws PortletServiceUnavailableException;
}
