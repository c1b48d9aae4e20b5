// Stand-in for outside code: a console service's context-menu type that no package registry serves.
package com.ibm.isclite.service.datastore.contextmenu;

/**
 * Thrown by the console's context-menu service.
 */
public class ContextMenuServiceException extends Exception
{
    public ContextMenuServiceException(String message)
    {
        super(message);
    }
}
