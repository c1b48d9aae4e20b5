// Stand-in for outside code: a console service's context-menu type that no package registry serves.
package com.ibm.isclite.service.datastore.contextmenu;

import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;

/**
 * The console's context-menu service as a portlet service: the launch entries that a resource's
 * context offers.
 */
public interface ContextMenuService
{
    public List getLaunchEntries(ServletRequest request, List launchTypes, List excludeApplicationIDs,
        List resourceContextFilters, List resourceNamingAttributes, List substitutionVariables, Map options)
        throws ContextMenuServiceException;
}
