/*
 * Loads the data dictionary once, from the connection given, into a map of MboSetInfo keyed by
 * object name. Objects come from MAXOBJECT first, then their attributes, relationships, e-audit
 * flags and key sequences are hung on them. The last two queries may fail without stopping the
 * load. The translator and the SQL dialect are fixed at the end. Every lookup upper-cases the name
 * it is given.
 */
package psdi.mbo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * The data dictionary: every object of MAXOBJECT with its attributes (MAXATTRIBUTE) and
 * relationships (MAXRELATIONSHIP), and the synonym domains that the translator reads, loaded
 * from the database when the server starts.
 */
public class MaximoDD
{
    /**
     * Filled only by the constructor; getMboSetInfo looks keys up in upper case.
     */
    private final Map<String, MboSetInfo> objects = new HashMap<String, MboSetInfo>();
    private final Translate translator;
    private final int dbPlatform;

    public static final int ORACLE = 1;
    public static final int SQLSERVER = 2;
    public static final int DB2 = 3;

    public MaximoDD(Connection con) throws MXException
    {
        // One statement serves every query and the translator. Each ResultSet is closed by its own
        // try before the next query, since re-executing a JDBC statement closes its open result
        // set.
        try (Statement s = con.createStatement())
        {
            try (ResultSet rs = s.executeQuery("select objectname, classname, entityname, servicename, uniquecolumnname from maxobject"))
            {
                while (rs.next())
                {
                    MboSetInfo info = new MboSetInfo(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4));
                    info.setUniqueColumnName(rs.getString(5));
                    objects.put(info.getObjectName(), info);
                }
            }
            try (ResultSet rs = s.executeQuery("select objectname, attributename, maxtype, length, required, persistent,"
                + " defaultvalue, domainid, classname, title, userdefined, scale, remarks, hasld, complexexpression, lookupname, applink"
                + " from maxattribute order by objectname, attributeno"))
            {
                while (rs.next())
                {
                    // A row whose object is not in MAXOBJECT is skipped. The order by objectname,
                    // attributeno adds each object's attributes in attribute-number order.
                    MboSetInfo info = objects.get(rs.getString(1).toUpperCase());
                    if (info != null)
                    {
                        MboValueInfo attribute = new MboValueInfo(rs.getString(2), rs.getString(3), rs.getInt(4), rs.getInt(5) == 1,
                            rs.getInt(6) == 1, rs.getString(7), rs.getString(8), rs.getString(9), rs.getString(10), rs.getInt(11) == 1);
                        attribute.describe(info.getObjectName(), info.getEntityName(), rs.getInt(12), rs.getString(13), rs.getInt(14) == 1,
                            rs.getString(15));
                        attribute.setLookup(rs.getString(16), rs.getString(17));
                        info.addAttribute(attribute);
                    }
                }
            }
            try (ResultSet rs = s.executeQuery("select name, parent, child, whereclause, cardinality, dbjoinrequired from maxrelationship"))
            {
                while (rs.next())
                {
                    // A relationship belongs to its parent object and names the child object as
                    // its destination. A DBJOINREQUIRED of 1 reads as true.
                    MboSetInfo info = objects.get(rs.getString(2).toUpperCase());
                    if (info != null)
                        info.addRelation(new MboSetInfo.RelationInfo(rs.getString(1), rs.getString(3), rs.getString(4), rs.getString(5),
                            rs.getInt(6) == 1));
                }
            }
            // The left join gives one row per attribute of each audited object, or a single row
            // with a null attribute for an object without attributes. Either way the object is
            // marked audited.
            try (ResultSet rs = s.executeQuery("select o.objectname, a.attributename, a.eauditenabled from maxobject o"
                + " left join maxattribute a on a.objectname = o.objectname where o.eauditenabled = 1"))
            {
                while (rs.next())
                {
                    MboSetInfo info = objects.get(rs.getString(1).toUpperCase());
                    info.setEAuditEnabled(true);
                    // An attribute name that the object does not describe sets no flag.
                    MboValueInfo attribute = rs.getString(2) == null ? null : info.getMboValueInfo(rs.getString(2));
                    if (attribute != null)
                        attribute.setEAuditEnabled(rs.getInt(3) == 1);
                }
            }
            catch (SQLException e)
            {
                // a schema without the e-audit columns audits nothing
            }
            // Only attributes with a PRIMARYKEYCOLSEQ are read; this keeps its sequence number on
            // the attribute.
            try (ResultSet rs = s.executeQuery("select objectname, attributename, primarykeycolseq from maxattribute"
                + " where primarykeycolseq is not null"))
            {
                while (rs.next())
                {
                    MboSetInfo info = objects.get(rs.getString(1).toUpperCase());
                    MboValueInfo attribute = info == null ? null : info.getMboValueInfo(rs.getString(2));
                    if (attribute != null)
                        attribute.setPrimaryKeyColSeq(rs.getInt(3));
                }
            }
            catch (SQLException e)
            {
                // a schema without key sequences keys no attribute
            }
            // Built while the statement is still open, as the translator reads through it.
            translator = new Translate(s);
            String url = con.getMetaData().getURL().toUpperCase();
            // The URL is upper-cased first, so ";MODE=MSSQLServer" gives SQLSERVER. MSSQLSERVER is
            // tested before DB2, and a URL with neither mode falls to ORACLE.
            dbPlatform = url.contains("MODE=MSSQLSERVER") ? SQLSERVER : url.contains("MODE=DB2") ? DB2 : ORACLE;
        }
        catch (SQLException e)
        {
            // A failure in the object, attribute or relationship queries, the translator or the
            // URL lookup stops the whole load as a system error.
            throw new MXSystemException("system", "sql", e);
        }
    }

    /**
     * The object's description, or null where MAXOBJECT has no such object.
     */
    public MboSetInfo getMboSetInfo(String objectName)
    {
        // Upper-casing lets callers pass the name in any case, as "workorder" for WORKORDER.
        return objects.get(objectName.toUpperCase());
    }

    /**
     * The SQL dialect of the database: ORACLE, SQLSERVER or DB2, from the mode it runs in.
     */
    public int getDBPlatform()
    {
        return dbPlatform;
    }

    /**
     * The relationships of the object by name; an empty map for an object not described.
     */
    public java.util.HashMap<String, RelationInfo> getRelationships(String objectName)
    {
        // A new map on each call, so a caller's changes never reach the object's relationships.
        java.util.HashMap<String, RelationInfo> map = new java.util.HashMap<String, RelationInfo>();
        MboSetInfo info = getMboSetInfo(objectName);
        if (info != null)
            for (java.util.Iterator<MboSetInfo.RelationInfo> it = info.getRelationsInfo(); it.hasNext();)
            {
                RelationInfo relation = it.next();
                map.put(relation.getName(), relation);
            }
        return map;
    }

    /**
     * The description of the object's attribute as the user reads it; null where there is none.
     */
    public MboValueInfoStatic getMboValueInfoStatic(psdi.security.UserInfo userInfo, String objectName, String attributeName)
    {
        // The user info is not read, so every user gets the same description.
        MboSetInfo info = getMboSetInfo(objectName);
        return info == null ? null : info.getMboValueInfo(attributeName);
    }

    public Translate getTranslator()
    {
        return translator;
    }
}
