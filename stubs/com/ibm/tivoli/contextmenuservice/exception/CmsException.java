// Stand-in for outside code: a console's context-menu service type that no package registry serves.
package com.ibm.tivoli.contextmenuservice.exception;

/**
 * Thrown by the context-menu service's registry.
 */
public class CmsException extends Exception
{
    public CmsException(String message)
    {
        super(message);
    }
}
