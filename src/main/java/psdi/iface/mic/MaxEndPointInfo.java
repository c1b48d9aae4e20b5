/*
 * Carries one endpoint's name, handler name and handler properties, built by the endpoint cache.
 */
package psdi.iface.mic;

import java.util.Collections;
import java.util.Map;

/**
 * An endpoint (MAXENDPOINT): its handler and the values of the handler's properties
 * (MAXENDPOINTDTL).
 */
public class MaxEndPointInfo
{
    private final String endPointName;
    private final String handlerName;
    private final Map<String, String> properties;

    MaxEndPointInfo(String endPointName, String handlerName, Map<String, String> properties)
    {
        this.endPointName = endPointName;
        this.handlerName = handlerName;
        // Callers get a read-only view: they cannot change the properties, but changes made to the
        // map passed in would still show.
        this.properties = Collections.unmodifiableMap(properties);
    }

    public String getEndPointName()
    {
        return endPointName;
    }

    public String getHandlerName()
    {
        return handlerName;
    }

    public Map<String, String> getProperties()
    {
        return properties;
    }
}
