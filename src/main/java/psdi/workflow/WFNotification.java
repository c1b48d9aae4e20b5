package psdi.workflow;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/**
 * A notification sent when its action is taken: the communication template (TEMPLATEID) and
 * whom it is sent to (SENDTO).
 */
public class WFNotification extends Mbo
{
    public WFNotification(MboSet ms) throws RemoteException
    {
        super(ms);
    }
}
