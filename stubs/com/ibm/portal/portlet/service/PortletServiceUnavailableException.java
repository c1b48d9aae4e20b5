// Stand-in for outside code: a portal's portlet service type that no package registry serves.
package com.ibm.portal.portlet.service;

/**
 * Thrown when a portlet service cannot be had.
 */
public class PortletServiceUnavailableException extends Exception
{
    public PortletServiceUnavailableException(String message)
    {
        super(message);
    }
}
