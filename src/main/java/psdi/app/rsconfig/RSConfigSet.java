package psdi.app.rsconfig;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetData;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * The columns of a result set portlet (RSCONFIG), under the portlet's LAYOUT row, which names
 * the saved query (QUERYAPP, QUERYCLAUSENAME, QUERYOWNER) whose records the portlet lists, the
 * attribute its chart groups them by (GROUPBYATTRIBUTE) and the attribute whose values are
 * coloured by the portlet's conditions (CONDITIONATTRIBUTE, RSCONDITION rows).
 */
public class RSConfigSet extends MboSet implements RSConfigSetRemote
{
    /**
     * Stays true after a failed run until resetErrorRunningQuery is called. errorMsg keeps only
     * the latest failure.
     */
    private boolean errorRunningQuery = false;
    private String errorMsg = null;
    /**
     * Set only by getDataForGraph. A failed chart run does not set errorRunningQuery.
     */
    private String graphErrorMsg = null;

    public RSConfigSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new RSConfig(ms);
    }

    private MboRemote layout()
    {
        return getOwner();
    }

    /**
     * Null when the set has no owning layout, or when no saved query matches the layout's app,
     * clause name and owner.
     */
    private MboRemote savedQuery() throws MXException, RemoteException
    {
        if (layout() == null)
            return null;
        return layout().getMboSet("$rsquery", "QUERY", "app = :queryapp and clausename = :queryclausename and owner = :queryowner").getMbo(0);
    }

    /**
     * The table of the query's application's records (MAXAPPS MAINTBNAME).
     */
    private String mainTable() throws MXException, RemoteException
    {
        MboRemote app = layout().getMboSet("$rsapp", "MAXAPPS", "app = :queryapp").getMbo(0);
        return app == null ? "" : app.getString("maintbname");
    }

    public String getQueryAppName() throws MXException, RemoteException
    {
        return layout() == null ? null : layout().getString("queryapp");
    }

    public boolean queryExists() throws MXException, RemoteException
    {
        return savedQuery() != null;
    }

    /**
     * The saved query's where clause without its order by.
     */
    public String getResultSetWhereWithoutOrderBy() throws MXException, RemoteException
    {
        MboRemote query = savedQuery();
        if (query == null)
            return "";
        String clause = query.getString("clause");
        // The match ignores case. For example, "status = 'A' ORDER BY wonum desc" gives "status =
        // 'A'" here, and queryOrderBy gives "wonum desc".
        int orderBy = clause.toLowerCase().indexOf("order by");
        return (orderBy < 0 ? clause : clause.substring(0, orderBy)).trim();
    }

    private String queryOrderBy() throws MXException, RemoteException
    {
        MboRemote query = savedQuery();
        String clause = query == null ? "" : query.getString("clause");
        int orderBy = clause.toLowerCase().indexOf("order by");
        // Null when the clause has no order by, so the records are then left unsorted.
        return orderBy < 0 ? null : clause.substring(orderBy + "order by".length()).trim();
    }

    /**
     * The records of the saved query, narrowed by the query-by-example values and sorted by
     * orderBy where one is given, else as the query sorts them.
     */
    private MboSetRemote runQuery(String orderBy, Hashtable qbes) throws MXException, RemoteException
    {
        MboSetRemote records = getMboServer().getMboSet(mainTable(), getUserInfo());
        String where = getResultSetWhereWithoutOrderBy();
        if (where.length() > 0)
            records.setWhere(where);
        // A blank orderBy falls back to the saved query's own order.
        records.setOrderBy(orderBy == null || orderBy.trim().length() == 0 ? queryOrderBy() : orderBy);
        if (qbes != null)
        {
            for (Iterator i = qbes.entrySet().iterator(); i.hasNext();)
            {
                Map.Entry qbe = (Map.Entry) i.next();
                // Both key and value are taken by toString, so a null key or value in the table
                // fails here.
                records.setQbe(qbe.getKey().toString(), qbe.getValue().toString());
            }
        }
        records.reset();
        return records;
    }

    /**
     * rowcount records from the start'th (0 based), with the portlet's columns and the key
     * column; null, with the error kept for errorInPortlet, where the query fails.
     */
    public MboSetData getResultSetData(int start, int rowcount, String orderBy, Hashtable qbes) throws MXException, RemoteException
    {
        Vector columns = getColumns();
        // One extra slot holds the key column after the shown columns. For example, 3 shown
        // columns give 4 attributes, with the key last.
        String[] attributes = new String[columns.size() + 1];
        columns.copyInto(attributes);
        attributes[columns.size()] = getKeyColumn();
        try
        {
            MboSetRemote records = runQuery(orderBy, qbes);
            MboSetData data = new MboSetData(records, start, rowcount, attributes);
            // The full record set is closed once the requested rows have been copied into the
            // MboSetData.
            records.close();
            return data;
        }
        catch (MXException | RuntimeException e)
        {
            errorRunningQuery = true;
            errorMsg = e.getMessage();
            return null;
        }
    }

    public int getNoOfRecords() throws MXException, RemoteException
    {
        try
        {
            MboSetRemote records = runQuery(null, null);
            int count = records.count();
            records.close();
            return count;
        }
        catch (MXException | RuntimeException e)
        {
            errorRunningQuery = true;
            errorMsg = e.getMessage();
            // A failed count also returns 0, so only isErrorRunningQuery tells it apart from an
            // empty result.
            return 0;
        }
    }

    /**
     * The unique id column of the query's table.
     */
    public String getKeyColumn() throws MXException, RemoteException
    {
        MboSetInfo info = getMboServer().getMaximoDD().getMboSetInfo(mainTable());
        // Empty when the data dictionary has no entry for the table.
        return info == null ? "" : info.getUniqueIDName();
    }

    /**
     * The attributes (QUERYCOLUMN, in upper case) that the portlet shows (DISPLAY), in column
     * order.
     */
    public Vector getColumns() throws MXException, RemoteException
    {
        Vector columns = new Vector();
        MboRemote column;
        for (int i = 0; (column = getMbo(i)) != null; i++)
        {
            // Columns marked for deletion are left out. Names are upper-cased so they compare with
            // RESULTSETCOLS and the layout attributes.
            if (column.getBoolean("display") && !column.toBeDeleted())
                columns.addElement(column.getString("querycolumn").toUpperCase());
        }
        return columns;
    }

    /**
     * The attributes (RESULTSETCOLS ATTRIBUTE) that a result set of the application's records
     * may show.
     */
    private Vector availableColumns(String app) throws MXException, RemoteException
    {
        MboSetRemote available = getMboServer().getMboSet("RESULTSETCOLS", getUserInfo());
        SqlFormat sqf = new SqlFormat("app = :1");
        sqf.setString(1, app);
        available.setWhere(sqf.format());
        available.setOrderBy("resultsetcolsid");
        available.reset();
        Vector columns = new Vector();
        MboRemote column;
        for (int i = 0; (column = available.getMbo(i)) != null; i++)
            columns.addElement(column.getString("attribute").toUpperCase());
        available.close();
        return columns;
    }

    /**
     * Brings the portlet's columns in line with its query's application: a column that the
     * application's records do not offer is removed, and each one they offer that the portlet
     * does not have yet is added, not shown.
     */
    public void checkAttributeChange() throws MXException, RemoteException
    {
        // Both lists are upper-cased, so the comparison ignores case.
        Vector available = availableColumns(getQueryAppName());
        HashSet present = new HashSet();
        MboRemote column;
        for (int i = 0; (column = getMbo(i)) != null; i++)
        {
            String name = column.getString("querycolumn").toUpperCase();
            // present.add is false for a second column with the same name, so duplicates are
            // deleted as well as columns the application does not offer.
            if (!available.contains(name) || !present.add(name))
                column.delete();
        }
        // This runs only after the first loop has seen every existing column, so nothing already
        // present is added a second time.
        for (Iterator i = available.iterator(); i.hasNext();)
        {
            String name = (String) i.next();
            if (present.contains(name))
                continue;
            MboRemote added = add();
            added.setValue("querycolumn", name);
            // New columns start hidden so the portlet's visible layout does not change.
            added.setValue("display", false);
        }
    }

    /**
     * Makes the saved query (QUERY, by its id) the one whose records the portlet shows; where
     * it is another query than the portlet's, the portlet takes its application, clause name,
     * owner and name, loses the attributes its conditions and chart used, and its columns
     * become those that the query's application offers. Returns whether the query changed.
     */
    public boolean setDetails(long queryId) throws MXException, RemoteException
    {
        MboSetRemote queries = getMboServer().getMboSet("QUERY", getUserInfo());
        SqlFormat sqf = new SqlFormat("queryid = :1");
        sqf.setLong(1, queryId);
        queries.setWhere(sqf.format());
        queries.reset();
        MboRemote query = queries.getMbo(0);
        // An unknown id is refused before the layout is touched.
        if (query == null)
            throw new MXApplicationException("rsconfig", "noquery", new Object[] {Long.toString(queryId)});
        MboRemote layout = layout();
        if (query.getString("app").equals(layout.getString("queryapp"))
            && query.getString("clausename").equals(layout.getString("queryclausename"))
            && query.getString("owner").equals(layout.getString("queryowner")))
            return false;
        layout.setValue("queryapp", query.getString("app"), NOACCESSCHECK);
        layout.setValue("queryclausename", query.getString("clausename"), NOACCESSCHECK);
        layout.setValue("queryowner", query.getString("owner"), NOACCESSCHECK);
        // queryname takes the description only for display, so it is written without validation or
        // action.
        layout.setValue("queryname", query.getString("description"), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
        // The attributes are cleared first, before the columns they name are deleted. RSCONDITION
        // rows go as well, because Layout.validateRSConditions refuses conditions that have no
        // attribute.
        setLookupValue("rsconditionattr", "");
        setLookupValue("rsgraphattr", "");
        layout.getMboSet("RSCONDITION").deleteAll();
        deleteAll();
        Vector available = availableColumns(query.getString("app"));
        for (Iterator i = available.iterator(); i.hasNext();)
        {
            MboRemote added = add();
            // Columns added here keep the default of display; unlike in setUpDefaults, it is not
            // set.
            added.setValue("querycolumn", (String) i.next());
        }
        queries.close();
        return true;
    }

    /**
     * Sets the attribute of the portlet that its colour conditions (rsconditionattr) or its
     * chart (rsgraphattr) use; an empty value clears it.
     */
    public void setLookupValue(String attribute, String value) throws MXException, RemoteException
    {
        // Goes through the layout's own validation and action, so FldLayoutRSAttribute checks the
        // value and copies it on.
        layout().setValue(attribute, value);
    }

    /**
     * The portlet's colour conditions (RSCONDITION), each a Hashtable of expression, expvalue and
     * color.
     */
    public HashSet getConditions() throws MXException, RemoteException
    {
        // A HashSet of Hashtables, so two conditions with equal expression, value and colour count
        // as one.
        HashSet conditions = new HashSet();
        MboSetRemote rows = layout().getMboSet("RSCONDITION");
        MboRemote row;
        for (int i = 0; (row = rows.getMbo(i)) != null; i++)
        {
            Hashtable condition = new Hashtable();
            condition.put("expression", row.getString("expression"));
            condition.put("expvalue", row.getString("expvalue"));
            condition.put("color", row.getString("color"));
            conditions.add(condition);
        }
        return conditions;
    }

    public String getConditionAttribute() throws MXException, RemoteException
    {
        return layout().getString("conditionattribute").toUpperCase();
    }

    /**
     * The attribute the chart groups the records by and its title; null where none is set.
     */
    public String[] getGroupByAttribute() throws MXException, RemoteException
    {
        if (layout().isNull("groupbyattribute"))
            return null;
        String attribute = layout().getString("groupbyattribute").toUpperCase();
        // When there is no legend title, the attribute name is used as the title.
        String title = layout().isNull("legendattributetitle") ? attribute : layout().getString("legendattributetitle");
        return new String[] {attribute, title};
    }

    /**
     * What the chart is drawn with: charttype, attribute, attributename (its title), queryname,
     * app, langcode and completewhere (the query's where clause); null where the portlet has no
     * group-by attribute.
     */
    public Properties getGraphDetails() throws MXException, RemoteException
    {
        String[] groupBy = getGroupByAttribute();
        if (groupBy == null)
            return null;
        Properties details = new Properties();
        // BAR is used when no chart type is set.
        details.setProperty("charttype", layout().isNull("charttype") ? "BAR" : layout().getString("charttype").toUpperCase());
        details.setProperty("attribute", groupBy[0]);
        details.setProperty("attributename", groupBy[1]);
        details.setProperty("queryname", layout().getString("queryclausename"));
        details.setProperty("app", getQueryAppName());
        details.setProperty("langcode", getUserInfo().getLangCode() == null ? "" : getUserInfo().getLangCode());
        String where = getResultSetWhereWithoutOrderBy();
        // The clause is wrapped in parentheses so that it can be combined with other conditions
        // without an OR inside it spreading. "1 = 1" stands for no filter.
        details.setProperty("completewhere", where.length() == 0 ? "1 = 1" : "(" + where + ")");
        return details;
    }

    /**
     * The query's records counted by the value of the group-by attribute, in order of first
     * appearance: for each value a Hashtable of value, count, percent (of all records, to one
     * decimal) and, under its number from 1, the where clause that selects its records.
     */
    public ArrayList getDataForGraph() throws MXException, RemoteException
    {
        String[] groupBy = getGroupByAttribute();
        if (groupBy == null)
            return null;
        // A LinkedHashMap keeps the values in the order they first appear in the query's sort.
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        int total = 0;
        try
        {
            MboSetRemote records = runQuery(null, null);
            MboRemote record;
            for (int i = 0; (record = records.getMbo(i)) != null; i++, total++)
            {
                String value = record.getString(groupBy[0]);
                Integer count = counts.get(value);
                counts.put(value, Integer.valueOf(count == null ? 1 : count.intValue() + 1));
            }
            records.close();
        }
        catch (MXException | RuntimeException e)
        {
            graphErrorMsg = e.getMessage();
            return null;
        }
        ArrayList data = new ArrayList();
        for (Map.Entry<String, Integer> entry : counts.entrySet())
        {
            Hashtable point = new Hashtable();
            point.put("value", entry.getKey());
            point.put("count", entry.getValue());
            // Rounded to one decimal place. For example, 3 of 8 gives 375.0, rounds to 375, and
            // yields 37.5. total is never 0 here, because counts is empty when there are no
            // records.
            point.put("percent", Double.toString(Math.round(entry.getValue().intValue() * 1000.0D / total) / 10.0D));
            // An empty value is treated as null and filtered with "is null".
            String filter = entry.getKey().length() == 0 ? groupBy[0] + " is null" : groupBy[0] + " = '" + SqlFormat.getSQLString(entry.getKey()) + "'";
            // Keyed "1", "2" and so on, in the same order as data.
            point.put(Integer.toString(data.size() + 1), filter);
            data.add(point);
        }
        return data;
    }

    /**
     * Gives a portlet that has no columns yet the columns that RESULTSETCOLS lists for its
     * query's application.
     */
    public void setUpDefaults() throws MXException, RemoteException
    {
        // Runs only for a portlet that has no columns yet, so columns already there are never
        // changed.
        if (!isEmpty())
            return;
        MboSetRemote available = layout().getMboSet("$rscols", "RESULTSETCOLS", "app = :queryapp");
        MboRemote column;
        for (int i = 0; (column = available.getMbo(i)) != null; i++)
        {
            MboRemote added = add();
            added.setValue("querycolumn", column.getString("attribute"));
            // Unlike columns added in checkAttributeChange, these start shown.
            added.setValue("display", true);
        }
        // Saved at once, so the defaults persist without the caller saving.
        save();
    }

    public boolean isErrorRunningQuery() throws MXException, RemoteException
    {
        return errorRunningQuery;
    }

    public void resetErrorRunningQuery() throws MXException, RemoteException
    {
        errorRunningQuery = false;
    }

    public String getErrorMsg() throws MXException, RemoteException
    {
        return errorMsg;
    }

    public String getGraphErrorMsg() throws MXException, RemoteException
    {
        return graphErrorMsg;
    }
}
