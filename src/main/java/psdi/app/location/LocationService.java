package psdi.app.location;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.TreeMap;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;

import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * The location service: it makes the sets of the location objects and names the where clauses
 * that pick locations of a kind.
 */
public class LocationService extends AppService implements LocationServiceRemote
{
    /** The prefix of a criteria name that picks locations of every site. */
    private static final String CROSSSITE = "CROSSSITE";

    public LocationService() throws RemoteException
    {
        super();
    }

    public LocationService(MXServer mxServer) throws RemoteException
    {
        super(mxServer);
    }

    /**
     * The where clause of the criteria: the name is an internal location type of LOCTYPE (such
     * as OPERATING) that picks the locations of that type in the record's site, or the type
     * after CROSSSITE, which picks them in every site. STOREOTHERLOCS picks storerooms and
     * the other locations alike.
     */
    public String getCriteria(String criteriaName) throws MXException, RemoteException
    {
        // Upper-cased first, so names match in any case; a null name throws NullPointerException.
        String name = criteriaName.toUpperCase();
        boolean crossSite = name.startsWith(CROSSSITE);
        // E.g. CROSSSITEOPERATING gives type OPERATING with no site condition.
        String type = crossSite ? name.substring(CROSSSITE.length()) : name;
        // STOREOTHERLOCS picks storerooms and the locations of every other type: any location
        // that has a type.
        if (type.equals("STOREOTHERLOCS"))
            return crossSite ? "type is not null" : "type is not null and siteid = :siteid";
        String[] externals = getMaximoDD().getTranslator().getExternalValues("LOCTYPE", type);
        // A type with no external values in LOCTYPE is refused, reporting the name as given.
        if (externals.length == 0)
            throw new MXApplicationException("locations", "invalidcriteria", new Object[] {criteriaName});
        String criteria = "type in (" + getMaximoDD().getTranslator().toExternalList("LOCTYPE", type) + ")";
        return crossSite ? criteria : criteria + " and siteid = :siteid";
    }

    /**
     * Refuses systems of an organization where a site of theirs has no primary system, or more
     * than one.
     */
    public void verifyAllLocSystemSitesHaveOnePrimarySystem(UserInfo userInfo, MboSetRemote locSystemSet) throws MXException, RemoteException
    {
        // A TreeMap, so sites are checked in sorted order and the lowest failing site id is
        // reported.
        Map<String, Integer> primaries = new TreeMap<String, Integer>();
        MboRemote system;
        for (int i = 0; (system = locSystemSet.getMbo(i)) != null; i++)
        {
            // Systems marked for deletion do not count.
            if (system.toBeDeleted())
                continue;
            String site = system.getString("siteid");
            int count = primaries.containsKey(site) ? primaries.get(site) : 0;
            // A site with systems but no primary counts 0 and fails; a site with no systems never
            // appears and is not checked.
            primaries.put(site, count + (system.getBoolean("primarysystem") ? 1 : 0));
        }
        for (Map.Entry<String, Integer> e : primaries.entrySet())
        {
            if (e.getValue() != 1)
                throw new MXApplicationException("locations", "onePrimarySystem", new Object[] {e.getKey()});
        }
    }
}
