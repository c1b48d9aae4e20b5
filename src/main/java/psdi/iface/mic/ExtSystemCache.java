/*
 * Loads every external system into the MicCache map keyed by upper-case name. Each entry gets its
 * enabled flag, default endpoint, bidi setting, outbound queue and the set of enterprise services
 * enabled for it.
 */
package psdi.iface.mic;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import psdi.util.MXException;

/**
 * The external systems, by name.
 */
public class ExtSystemCache extends MicCache<ExtSystemInfo>
{
    private static ExtSystemCache instance;

    private ExtSystemCache()
    {
    }

    public static synchronized ExtSystemCache getInstance()
    {
        if (instance == null)
            instance = new ExtSystemCache();
        return instance;
    }

    public String getName()
    {
        return "EXTSYSTEM";
    }

    public ExtSystemInfo getExtSystemInfo(String extSysName)
    {
        return get(extSysName);
    }

    protected Map<String, ExtSystemInfo> load() throws MXException
    {
        Map<String, ExtSystemInfo> systems = map();
        for (Map<String, Object> row : MicUtil.select("select extsysname, enabled, endpointname, bidiconfig, outseqqueuename from maxextsystem"))
        {
            String name = ((String) row.get("EXTSYSNAME")).toUpperCase();
            Set<String> services = new HashSet<String>();
            // Only enabled inbound services are collected, upper-cased, so isServiceEnabled, which
            // upper-cases its argument, matches any case; a system with none gets an empty set,
            // not null.
            for (Map<String, Object> in : MicUtil.select("select ifacename from maxextifacein where extsysname = ? and enabled = 1", name))
                services.add(((String) in.get("IFACENAME")).toUpperCase());
            // ENABLED goes through MicUtil.isTrue; a disabled system is still cached, so checks
            // can tell an unknown system from a disabled one.
            ExtSystemInfo info = new ExtSystemInfo(name, MicUtil.isTrue(row.get("ENABLED")), (String) row.get("ENDPOINTNAME"),
                (String) row.get("BIDICONFIG"), services);
            // Set after construction because the queue name is the one mutable field of the info.
            info.setQueueNameOut((String) row.get("OUTSEQQUEUENAME"));
            systems.put(name, info);
        }
        return systems;
    }
}
