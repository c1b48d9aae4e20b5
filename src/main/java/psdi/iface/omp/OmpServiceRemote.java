/*
 * Declares the remote calls on launch entries: reading one by name, listing the OMPs it launches
 * to from a record, and building its console URL.
 */
package psdi.iface.omp;

import java.rmi.RemoteException;

import psdi.iface.app.omp.OmpRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface OmpServiceRemote
{
    public MboSetRemote getOMPList(String launchEntryName, MboRemote mainMbo) throws MXException, RemoteException;

    public String getURL(String launchEntryName, OmpRemote omp, MboRemote mainMbo) throws MXException, RemoteException;

    public MaxLaunchEntryInfo getLaunchEntry(String launchEntryName) throws MXException, RemoteException;
}
