// Stand-in for outside code: a console service's context-menu type that no package registry serves.
package com.ibm.isclite.webservice.datastore.contextmenu;

/**
 * A variable that the context menu substitutes in the entries' URLs; a plain holder here.
 */
public class SubstitutionVariableWS
{
    private String name;
    private String value;

    public SubstitutionVariableWS()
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
