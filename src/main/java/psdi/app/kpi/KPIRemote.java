/*
 * Declares the KPI operations that KPI implements for remote callers.
 */
package psdi.app.kpi;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * A key performance indicator, as its callers see it.
 */
public interface KPIRemote extends MboRemote
{
    /**
     * Throws when the KPI has no select statement or the statement fails.
     */
    public void run() throws MXException, RemoteException;

    public boolean isNew() throws RemoteException;

    public Vector kpiInfo() throws MXException, RemoteException;

    /**
     * This KPI first, then the compared KPIs named in its trend settings, skipping unknown names
     * and itself.
     */
    public ArrayList getComparisionKPIs() throws MXException, RemoteException;

    /**
     * Null unless the trend range is DAYS, WEEKS, MONTHS or YEARS.
     */
    public Date getCustomDates(boolean from) throws MXException, RemoteException;

    public String getTrendRange() throws MXException, RemoteException;

    public void validateTrendInfo() throws MXException, RemoteException;
}
