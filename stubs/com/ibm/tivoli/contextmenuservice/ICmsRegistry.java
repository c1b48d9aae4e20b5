// Stand-in for outside code: a console's context-menu service type that no package registry serves.
package com.ibm.tivoli.contextmenuservice;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.ibm.tivoli.contextmenuservice.exception.CmsException;

/**
 * The registry of the context menu's launch entries.
 */
public interface ICmsRegistry
{
    public List getLaunchEntries(List launchTypes, List excludeApplicationIDs, List resourceContextFilters,
        List resourceNamingAttributes, List substitutionVariables, Map options, Locale locale) throws CmsException;

    public ILaunchEntry getLaunchEntryDetails(ILaunchEntry launchEntry, List excludeApplicationIDs,
        List resourceContextFilters, List resourceNamingAttributes, List substitutionVariables, Map options,
        Locale locale) throws CmsException;
}
