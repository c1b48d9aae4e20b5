/*
 * Remote view of a structure object's attribute row, reporting whether it is excluded or
 * non-persistent.
 */
package psdi.iface.app.intobject;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface MaxIntObjectColsRemote extends MboRemote
{
    public boolean isExclude() throws MXException, RemoteException;

    public boolean isNonPersistent() throws MXException, RemoteException;
}
