package psdi.app.kpi;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboSetData;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * The values that KPIs had when they were run, as their callers see them.
 */
public interface KPIHistorySetRemote extends MboSetRemote
{
    public MboSetData getKPIHistory(long kpiId, String range, Date from, Date to) throws MXException, RemoteException;

    /**
     * These three read what the last getKPIHistory call kept, so call it first.
     */
    public Date getLatestDate() throws MXException, RemoteException;

    public double highestKPIValue() throws MXException, RemoteException;

    public double lowestKPIValue() throws MXException, RemoteException;
}
