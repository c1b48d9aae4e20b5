// Stand-in for outside code: a console's context-menu service type that no package registry serves.
package com.ibm.tivoli.contextmenuservice.impl;

import java.util.Map;

/**
 * The context filters of a resource, name to value; a plain holder here.
 */
public class ResourceContextFiltersImpl
{
    private final Map values;

    public ResourceContextFiltersImpl(Map values)
    {
        this.values = values;
    }
}
