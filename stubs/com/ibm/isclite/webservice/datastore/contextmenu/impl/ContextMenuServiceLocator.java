// Stand-in for outside code: a console service's context-menu web service client that no package registry serves.
package com.ibm.isclite.webservice.datastore.contextmenu.impl;

import javax.xml.rpc.ServiceException;

/**
 * Finds the client of the console's context-menu web service.
 */
public class ContextMenuServiceLocator
{
    public ContextMenuServiceLocator()
    {
    }

    public String getServiceName()
    {
        return "ContextMenuService";
    }

    public ContextMenuSoapBindingStub getContextMenu() throws ServiceException
    {
        return new ContextMenuSoapBindingStub();
    }
}
