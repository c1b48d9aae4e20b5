package psdi.app.kpi;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * A key performance indicator, as its callers see it.
 */
public interface KPIRemote extends MboRemote
{
    public void run() throws MXException, RemoteException;
}
