// Stand-in for outside code: a console's context-menu service type that no package registry serves.
package com.ibm.tivoli.contextmenuservice.transform;

import java.util.List;

import com.ibm.tivoli.contextmenuservice.exception.CmsException;
import com.ibm.tivoli.dataintegration.DataIntegrationServices;

/**
 * Turns a resource's context filters and naming attributes into the common data model's names
 * through the data integration services. Those services hold no mapping here, so the lists stay
 * as they are.
 */
public class DisTransformToCDM
{
    public static void transformToCDM(DataIntegrationServices dis, List resourceContextFilters,
        List resourceNamingAttributes) throws CmsException
    {
        if (dis == null)
            throw new CmsException("No data integration services");
    }
}
