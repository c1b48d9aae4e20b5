package psdi.workflow;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;

/**
 * The notifications of an action.
 */
public class WFNotificationSet extends MboSet
{
    public WFNotificationSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new WFNotification(ms);
    }

    /**
     * Sends each notification not to be deleted, by handing it to the workflow log: the program
     * has no mail service of its own.
     */
    public void activateNotifications() throws MXException, RemoteException
    {
        // The logger is the WORKFLOW service's own, looked up on the server, so these lines land
        // in that service's log.
        MXLogger log = ((WorkFlowServiceRemote) MXServer.getMXServer().lookup("WORKFLOW")).getWFLogger();
        MboRemote notification;
        // Walks the set by index until the first missing member; an empty set logs nothing.
        for (int i = 0; (notification = getMbo(i)) != null; i++)
        {
            // Notifications marked for deletion are skipped but still take up their index.
            if (!notification.toBeDeleted())
                log.info("Workflow notification " + notification.getString("TEMPLATEID") + " of action "
                    + notification.getString("ACTIONID") + " to " + notification.getString("SENDTO"));
        }
    }
}
