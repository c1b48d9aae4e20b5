/*
 * Loads every enterprise service, with its object structure, external-schema flag and exit class,
 * into the MicCache map keyed by upper-case name. The map is read on first lookup and again after
 * a reload.
 */
package psdi.iface.mic;

import java.util.Map;

import psdi.util.MXException;

/**
 * The enterprise services, by name.
 */
public class EnterpriseServiceCache extends MicCache<EnterpriseServiceInfo>
{
    private static EnterpriseServiceCache instance;

    private EnterpriseServiceCache()
    {
    }

    public static synchronized EnterpriseServiceCache getInstance()
    {
        if (instance == null)
            instance = new EnterpriseServiceCache();
        return instance;
    }

    public String getName()
    {
        return "ENTERPRISESERVICE";
    }

    public EnterpriseServiceInfo getEnterpriseServiceInfo(String ifaceName)
    {
        return get(ifaceName);
    }

    protected Map<String, EnterpriseServiceInfo> load() throws MXException
    {
        Map<String, EnterpriseServiceInfo> services = map();
        for (Map<String, Object> row : MicUtil.select("select ifacename, intobjectname, useexternalschema, exitclassname from maxifacein"))
        {
            // Upper-cased so MicCache.get, which upper-cases the lookup name, finds the entry.
            String name = ((String) row.get("IFACENAME")).toUpperCase();
            // USEEXTERNALSCHEMA becomes a boolean through MicUtil.isTrue; a null exit class name
            // is kept as null.
            services.put(name, new EnterpriseServiceInfo(name, (String) row.get("INTOBJECTNAME"),
                MicUtil.isTrue(row.get("USEEXTERNALSCHEMA")), (String) row.get("EXITCLASSNAME")));
        }
        return services;
    }
}
