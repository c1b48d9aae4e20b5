/*
 * Loads every endpoint, with its handler name and property values, into the MicCache map keyed by
 * upper-case name. The load runs on the first lookup and again after a reload.
 */
package psdi.iface.mic;

import java.util.HashMap;
import java.util.Map;

import psdi.util.MXException;

/**
 * The endpoints, by name.
 */
public class EndPointCache extends MicCache<MaxEndPointInfo>
{
    private static EndPointCache instance;

    private EndPointCache()
    {
    }

    public static synchronized EndPointCache getInstance()
    {
        if (instance == null)
            instance = new EndPointCache();
        return instance;
    }

    public String getName()
    {
        // The name the cache registers under with the server, which a reloadMaximoCache call must
        // use.
        return "ENDPOINT";
    }

    public MaxEndPointInfo getEndPointInfo(String endPointName)
    {
        return get(endPointName);
    }

    protected Map<String, MaxEndPointInfo> load() throws MXException
    {
        Map<String, MaxEndPointInfo> endPoints = map();
        for (Map<String, Object> row : MicUtil.select("select endpointname, handlername from maxendpoint"))
        {
            // Keys are upper-cased to match MicCache.get, which upper-cases the name it looks up.
            String name = ((String) row.get("ENDPOINTNAME")).toUpperCase();
            Map<String, String> props = new HashMap<String, String>();
            // One more query per endpoint; property names are upper-cased, values kept as stored,
            // and a repeated property keeps the last value read.
            for (Map<String, Object> p : MicUtil.select("select property, value from maxendpointdtl where endpointname = ?", name))
                props.put(((String) p.get("PROPERTY")).toUpperCase(), (String) p.get("VALUE"));
            endPoints.put(name, new MaxEndPointInfo(name, (String) row.get("HANDLERNAME"), props));
        }
        return endPoints;
    }
}
