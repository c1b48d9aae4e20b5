package psdi.mbo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import psdi.util.MXApplicationException;

/**
 * Translates between the internal values of a synonym domain (SYNONYMDOMAIN.MAXVALUE), which
 * the code works with, and the external values (VALUE) that the records hold.
 */
public class Translate
{
    /** domain -> external value -> internal value */
    private final Map<String, Map<String, String>> toInternal = new LinkedHashMap<String, Map<String, String>>();
    /** domain -> internal value -> default external value */
    private final Map<String, Map<String, String>> defaults = new LinkedHashMap<String, Map<String, String>>();

    Translate(Statement s) throws SQLException
    {
        // Rows are ordered by value, so within a domain the external values, and the lists built
        // from them, come in that order.
        try (ResultSet rs = s.executeQuery("select domainid, maxvalue, value, defaults from synonymdomain order by domainid, value"))
        {
            while (rs.next())
            {
                // Domain ids are upper-cased here and on every lookup, so their case never
                // matters. Values keep their case.
                String domain = rs.getString(1).toUpperCase();
                // An external value met twice in a domain keeps the last internal value read for
                // it.
                toInternal.computeIfAbsent(domain, d -> new LinkedHashMap<String, String>()).put(rs.getString(3), rs.getString(2));
                // Only rows with DEFAULTS 1 give a default. Where one internal value has two, the
                // later in value order wins.
                if (rs.getInt(4) == 1)
                    defaults.computeIfAbsent(domain, d -> new LinkedHashMap<String, String>()).put(rs.getString(2), rs.getString(3));
            }
        }
    }

    /**
     * The internal value of an external one.
     *
     * @throws MXApplicationException where the domain has no such value
     */
    public String toInternalString(String domainId, String externalValue) throws MXApplicationException
    {
        String internal = toInternalStringNoException(domainId, externalValue);
        // An unknown domain or value throws here, where the NoException form returns null.
        if (internal == null)
            throw new MXApplicationException("system", "notvalidsynonym", new Object[] {externalValue, domainId});
        return internal;
    }

    public String toInternalString(String domainId, String externalValue, MboRemote mbo) throws MXApplicationException
    {
        return toInternalString(domainId, externalValue);
    }

    /**
     * The internal value of an external one, or null.
     */
    public String toInternalStringNoException(String domainId, String externalValue)
    {
        Map<String, String> values = toInternal.get(domainId.toUpperCase());
        return values == null ? null : values.get(externalValue);
    }

    /**
     * The internal value of an external one as the record's site and organization see it, or
     * null; the synonyms are kept for every site alike.
     */
    public String toInternalStringNoException(String domainId, String externalValue, MboRemote mbo)
    {
        return toInternalStringNoException(domainId, externalValue);
    }

    /**
     * The external value that stands for the internal one by default.
     */
    public String toExternalDefaultValue(String domainId, String internalValue, MboRemote mbo) throws MXApplicationException
    {
        Map<String, String> values = defaults.get(domainId.toUpperCase());
        String external = values == null ? null : values.get(internalValue);
        if (external == null)
            throw new MXApplicationException("system", "nodefaultsynonym", new Object[] {internalValue, domainId});
        return external;
    }

    public String toExternalDefaultValue(String domainId, String internalValue, String siteId, String orgId)
        throws MXApplicationException
    {
        return toExternalDefaultValue(domainId, internalValue, (MboRemote)null);
    }

    /**
     * Every external value of the internal one.
     */
    public String[] getExternalValues(String domainId, String internalValue)
    {
        List<String> list = new ArrayList<String>();
        Map<String, String> values = toInternal.get(domainId.toUpperCase());
        if (values != null)
        {
            for (Map.Entry<String, String> e : values.entrySet())
            {
                // Every value of the domain is scanned, since one internal value may have many
                // external ones.
                if (e.getValue().equals(internalValue))
                    list.add(e.getKey());
            }
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * The external values of the internal ones, as a quoted list for a SQL in clause.
     */
    public String toExternalList(String domainId, String internalValues)
    {
        StringBuilder list = new StringBuilder();
        // Example: "A, B" splits to A and B. If A's externals are A and A1 and B has none, the
        // result is 'A','A1'.
        for (String internal : internalValues.split(","))
        {
            for (String external : getExternalValues(domainId, internal.trim()))
            {
                if (list.length() > 0)
                    list.append(",");
                list.append("'").append(external.replace("'", "''")).append("'");
            }
        }
        // Where nothing matches, '' is returned so the in clause stays valid.
        return list.length() == 0 ? "''" : list.toString();
    }

    /**
     * The external values of each of the internal ones, as a quoted list for a SQL in clause.
     */
    public String toExternalList(String domainId, String[] internalValues)
    {
        // The array is joined and split again, so an element that holds a comma is split like the
        // string form.
        return toExternalList(domainId, String.join(",", internalValues));
    }

    /**
     * The external values of the internal one for the record: null where the domain holds no
     * values at all.
     */
    public String[] getExternalValues(String domainId, String internalValue, MboRemote mbo)
    {
        // null marks an unknown domain. A known domain with no match gives an empty array instead.
        if (!toInternal.containsKey(domainId.toUpperCase()))
            return null;
        return getExternalValues(domainId, internalValue);
    }

    /**
     * The quoted list of external values at the site and organization; the synonyms are kept
     * for every site alike.
     */
    public String toExternalList(String domainId, String internalValues, String siteId, String orgId)
    {
        return toExternalList(domainId, internalValues);
    }

    public String toExternalList(String domainId, String internalValues, MboRemote mbo)
    {
        return toExternalList(domainId, internalValues);
    }

    public String toExternalList(String domainId, String[] internalValues, MboRemote mbo)
    {
        return toExternalList(domainId, internalValues);
    }
}
