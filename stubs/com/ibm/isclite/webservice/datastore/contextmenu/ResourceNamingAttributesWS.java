// Stand-in for outside code: a console service's context-menu type that no package registry serves.
package com.ibm.isclite.webservice.datastore.contextmenu;

/**
 * The naming attributes of a resource that a console's context menu is asked about; a plain
 * holder here.
 */
public class ResourceNamingAttributesWS
{
    private NameValueWS[] nameValue;

    public ResourceNamingAttributesWS()
    {
    }

    public void setNameValue(NameValueWS[] nameValue)
    {
        this.nameValue = nameValue;
    }
}
