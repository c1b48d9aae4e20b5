/*
 * Caches each external system's publish channels keyed as "SYSTEM/CHANNEL". A channel is cached
 * only where both its row and its external system are enabled. Its endpoint is the channel's own,
 * or else the system's, through coalesce.
 */
package psdi.iface.mic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import psdi.util.MXException;

/**
 * The publish channels enabled for the external systems (enabled), by system and channel.
 */
public class MaxExtIfaceOut extends MicCache<MaxExtIfaceOutInfo>
{
    private static MaxExtIfaceOut instance;

    private MaxExtIfaceOut()
    {
    }

    public static synchronized MaxExtIfaceOut getMaxExtIfaceOut()
    {
        if (instance == null)
            instance = new MaxExtIfaceOut();
        return instance;
    }

    public String getName()
    {
        return "EXTIFACEOUT";
    }

    public MaxExtIfaceOutInfo getExtIfaceOutInfo(String extSysName, String pubChannelName)
    {
        // A null system or channel answers null without loading. Otherwise, for ("sap", "pochan")
        // the key "sap/pochan" is upper-cased by MicCache.get to "SAP/POCHAN".
        return extSysName == null || pubChannelName == null ? null : get(extSysName + "/" + pubChannelName);
    }

    /**
     * The external systems that the channel is enabled for.
     */
    public List<MaxExtIfaceOutInfo> getExtIfaceOutInfos(String pubChannelName) throws MXException
    {
        List<MaxExtIfaceOutInfo> infos = new ArrayList<MaxExtIfaceOutInfo>();
        // Queried on every call, not cached; the channel is upper-cased to match stored names.
        for (Map<String, Object> row : MicUtil.select("select extsysname from maxextifaceout where ifacename = ? and enabled = 1",
            pubChannelName.toUpperCase()))
        {
            MaxExtIfaceOutInfo info = getExtIfaceOutInfo((String) row.get("EXTSYSNAME"), pubChannelName);
            // A row whose external system is disabled is missing from the cache and is skipped
            // here.
            if (info != null)
                infos.add(info);
        }
        return infos;
    }

    protected Map<String, MaxExtIfaceOutInfo> load() throws MXException
    {
        Map<String, MaxExtIfaceOutInfo> channels = map();
        for (Map<String, Object> row : MicUtil.select("select o.extsysname, o.ifacename, coalesce(o.endpointname, s.endpointname) endpointname"
            + " from maxextifaceout o join maxextsystem s on s.extsysname = o.extsysname where o.enabled = 1 and s.enabled = 1"))
        {
            String sys = ((String) row.get("EXTSYSNAME")).toUpperCase();
            String iface = ((String) row.get("IFACENAME")).toUpperCase();
            channels.put(sys + "/" + iface, new MaxExtIfaceOutInfo(sys, iface, (String) row.get("ENDPOINTNAME")));
        }
        return channels;
    }
}
