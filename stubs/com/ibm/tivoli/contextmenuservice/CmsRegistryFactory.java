// Stand-in for outside code: a console's context-menu service type that no package registry serves.
package com.ibm.tivoli.contextmenuservice;

import java.sql.Connection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.ibm.tivoli.contextmenuservice.exception.CmsException;

/**
 * Makes the registry of the context menu's launch entries kept in a database. The console's
 * registry tables are not part of this program, so the registry made here holds no entries: it
 * offers none, and an entry asked about stands as it is.
 */
public class CmsRegistryFactory
{
    public static ICmsRegistry getRemoteDbRegistry(Connection connection, String ownerId) throws CmsException
    {
        if (connection == null)
            throw new CmsException("No connection to the registry's database");
        return new ICmsRegistry()
        {
            public List getLaunchEntries(List launchTypes, List excludeApplicationIDs, List resourceContextFilters,
                List resourceNamingAttributes, List substitutionVariables, Map options, Locale locale)
            {
                return Collections.EMPTY_LIST;
            }

            public ILaunchEntry getLaunchEntryDetails(ILaunchEntry launchEntry, List excludeApplicationIDs,
                List resourceContextFilters, List resourceNamingAttributes, List substitutionVariables, Map options,
                Locale locale)
            {
                return launchEntry;
            }
        };
    }
}
