package psdi.workflow;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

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

    /**
     * A notification added under an action belongs to that action of its process.
     */
    public void add() throws MXException, RemoteException
    {
        // Defaults from super.add are set first; the action's keys are then set over them.
        super.add();
        MboRemote owner = getOwner();
        // Outside an action, the keys are left to the caller.
        if (owner instanceof WFAction)
        {
            setValue("PROCESSNAME", owner.getString("PROCESSNAME"), NOACCESSCHECK);
            setValue("PROCESSREV", owner.getInt("PROCESSREV"), NOACCESSCHECK);
            setValue("ACTIONID", owner.getInt("ACTIONID"), NOACCESSCHECK);
        }
    }

    /**
     * Gives the notification a communication template of its own (COMMTEMPLATE) under its
     * TEMPLATEID, or, where it has none, under one made from the new template's unique id.
     */
    public void createCommTemplate() throws MXException, RemoteException
    {
        // A new template is added on every call. The notification's TEMPLATEID, kept or made, is
        // copied onto it; for a template whose unique id is 42, a notification without a
        // TEMPLATEID gets WF42.
        MboRemote template = getMboSet("COMMTEMPLATE").add(NOACCESSCHECK);
        if (isNull("TEMPLATEID"))
            setValue("TEMPLATEID", "WF" + template.getUniqueIDValue(), NOACCESSCHECK);
        template.setValue("TEMPLATEID", getString("TEMPLATEID"), NOACCESSCHECK);
    }
}
