// Stand-in for outside code: a console's context-menu service type that no package registry serves.
package com.ibm.tivoli.contextmenuservice.impl;

/**
 * A variable that the context menu substitutes in the entries' URLs; a plain holder here.
 */
public class SubstitutionVariableImpl
{
    private String name;
    private String value;

    public SubstitutionVariableImpl()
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
