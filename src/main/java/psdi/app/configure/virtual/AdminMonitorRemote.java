/*
 * Lets remote callers store the monitor's SMTP host and administrator's e-mail as server
 * properties.
 */
package psdi.app.configure.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface AdminMonitorRemote extends MboRemote
{
    public void saveProperties() throws MXException, RemoteException;
}
