// Stand-in for outside code: a console service's context-menu web service client that no package registry serves.
package com.ibm.isclite.webservice.datastore.contextmenu.impl;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.rpc.Stub;

import com.ibm.isclite.webservice.datastore.contextmenu.ExcludeApplicationIDWS;
import com.ibm.isclite.webservice.datastore.contextmenu.LaunchEntryWS;
import com.ibm.isclite.webservice.datastore.contextmenu.LaunchTypeWS;
import com.ibm.isclite.webservice.datastore.contextmenu.ResourceContextFiltersWS;
import com.ibm.isclite.webservice.datastore.contextmenu.ResourceNamingAttributesWS;
import com.ibm.isclite.webservice.datastore.contextmenu.SubstitutionVariableWS;

/**
 * The client of the console's context-menu web service at the endpoint set on it. No console
 * runs beside this program, so every call fails as a call to an absent service does.
 */
public class ContextMenuSoapBindingStub
{
    private final Map<String, Object> properties = new HashMap<String, Object>();

    public void _setProperty(String name, Object value)
    {
        properties.put(name, value);
    }

    public LaunchEntryWS[] getLaunchEntries(LaunchTypeWS[] launchTypes, ExcludeApplicationIDWS[] excludeApplicationIDs,
        ResourceContextFiltersWS[] resourceContextFilters, ResourceNamingAttributesWS[] resourceNamingAttributes,
        SubstitutionVariableWS[] substitutionVariables, String locale) throws RemoteException
    {
        throw unreachable();
    }

    public LaunchEntryWS getLaunchEntryDetails(LaunchEntryWS launchEntry, ExcludeApplicationIDWS[] excludeApplicationIDs,
        ResourceContextFiltersWS[] resourceContextFilters, ResourceNamingAttributesWS[] resourceNamingAttributes,
        SubstitutionVariableWS[] substitutionVariables, String locale) throws RemoteException
    {
        throw unreachable();
    }

    private RemoteException unreachable()
    {
        return new RemoteException("No console's context menu service answers at " + properties.get(Stub.ENDPOINT_ADDRESS_PROPERTY));
    }
}
