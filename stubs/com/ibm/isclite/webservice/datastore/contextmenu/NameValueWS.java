// Stand-in for outside code: a console service's context-menu type that no package registry serves.
package com.ibm.isclite.webservice.datastore.contextmenu;

/**
 * A name and its value; a plain holder here.
 */
public class NameValueWS
{
    private String name;
    private String value;

    public NameValueWS()
    {
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
}
