package psdi.app.pr;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * Remote view of a cost line of a purchase requisition line.
 */
public interface PRCostRemote extends MboRemote
{
    public void checkPRCostValidity() throws MXException, RemoteException;
}
