/*
 * Declares the remote calls on the set of a result set portlet's column rows. They cover the rows
 * and paging, the chart data, the columns and colour conditions, and the saved query with its
 * error state. Every method may throw MXException for an application error or RemoteException when
 * the remote call itself fails.
 */
package psdi.app.rsconfig;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import psdi.mbo.MboSetData;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * The columns of a result set portlet, and the saved query that they show, as their callers
 * see them.
 */
public interface RSConfigSetRemote extends MboSetRemote
{
    /**
     * Returns one page of rows as a single MboSetData. The arguments are the first row, the row
     * count, an ORDER BY text and a Hashtable of query-by-example values.
     */
    public MboSetData getResultSetData(int start, int rowcount, String orderBy, Hashtable qbes) throws MXException, RemoteException;

    public ArrayList getDataForGraph() throws MXException, RemoteException;

    public int getNoOfRecords() throws MXException, RemoteException;

    public String getKeyColumn() throws MXException, RemoteException;

    public String getQueryAppName() throws MXException, RemoteException;

    public Vector getColumns() throws MXException, RemoteException;

    public HashSet getConditions() throws MXException, RemoteException;

    public String getConditionAttribute() throws MXException, RemoteException;

    public String[] getGroupByAttribute() throws MXException, RemoteException;

    public Properties getGraphDetails() throws MXException, RemoteException;

    public void setUpDefaults() throws MXException, RemoteException;

    /**
     * queryExists, isErrorRunningQuery and the two message getters return the query's state as
     * plain values that the caller has to check.
     */
    public boolean queryExists() throws MXException, RemoteException;

    public boolean isErrorRunningQuery() throws MXException, RemoteException;

    public void resetErrorRunningQuery() throws MXException, RemoteException;

    public String getErrorMsg() throws MXException, RemoteException;

    public String getGraphErrorMsg() throws MXException, RemoteException;

    public String getResultSetWhereWithoutOrderBy() throws MXException, RemoteException;

    public void checkAttributeChange() throws MXException, RemoteException;

    public boolean setDetails(long queryId) throws MXException, RemoteException;

    public void setLookupValue(String attribute, String value) throws MXException, RemoteException;
}
