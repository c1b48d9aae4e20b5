package psdi.iface.app.interror;

import java.rmi.RemoteException;

import psdi.mbo.StatefulMboRemote;
import psdi.util.MXException;

/**
 * An error of the integration queue.
 */
public interface MaxIntErrorRemote extends StatefulMboRemote
{
    /**
     * Throws cannotcontinue when the error is deleted or has no message.
     */
    public void canContinue() throws MXException, RemoteException;
}
