// Stand-in for outside code: a console service's context-menu type that no package registry serves.
package com.ibm.isclite.webservice.datastore.contextmenu;

/**
 * The context filters of a resource that a console's context menu is asked about; a plain
 * holder here.
 */
public class ResourceContextFiltersWS
{
    private NameValueWS[] resourceNameValues;

    public ResourceContextFiltersWS()
    {
    }

    public void setResourceNameValues(NameValueWS[] resourceNameValues)
    {
        this.resourceNameValues = resourceNameValues;
    }
}
