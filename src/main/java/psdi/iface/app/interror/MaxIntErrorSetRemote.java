/*
 * Remote view of the error queue, letting a caller retry or delete either all errors or a chosen
 * Vector of them, then save.
 */
package psdi.iface.app.interror;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * The errors of the integration queue.
 */
public interface MaxIntErrorSetRemote extends MboSetRemote
{
    public void processAll(boolean delete) throws MXException, RemoteException;

    public void processSelected(Vector selected, boolean delete) throws MXException, RemoteException;
}
