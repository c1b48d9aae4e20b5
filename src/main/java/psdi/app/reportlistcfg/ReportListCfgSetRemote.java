package psdi.app.reportlistcfg;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.NavigableMap;

import psdi.mbo.MboSetData;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * The reports chosen for a report list portlet, as their callers see them.
 */
public interface ReportListCfgSetRemote extends MboSetRemote
{
    /**
     * The map form numbers from 1, while the paged form below takes a 0-based start.
     */
    public NavigableMap<Integer, Map<String, String>> getSelectedReports() throws MXException, RemoteException;

    public MboSetData getSelectedReports(int start, int rowcount) throws MXException, RemoteException;

    /**
     * The count covers the same rows as the paged form.
     */
    public int getNoOfReports() throws MXException, RemoteException;
}
