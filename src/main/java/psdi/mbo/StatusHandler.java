package psdi.mbo;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.util.MXException;

/**
 * The rules of a record's status kept apart from the record: whether the user may give a status,
 * whether the record may move from one status to another, the change itself and the work after
 * it. A StatefulMbo that has a handler hands its status changes to it.
 */
public abstract class StatusHandler
{
    private final StatefulMbo parent;

    /**
     * A handler serves the one record it is made for, and getParent gives that record back. The
     * record is fixed for the handler's life.
     */
    public StatusHandler(StatefulMbo parent)
    {
        this.parent = parent;
    }

    public StatefulMbo getParent()
    {
        return parent;
    }

    /**
     * Refuses a status that the user may not give.
     */
    public abstract void checkStatusChangeAuthorization(String status) throws MXException, RemoteException;

    /**
     * Refuses a change from the current to the desired status (both as the record holds them).
     */
    public abstract void canChangeStatus(String currentStatus, String desiredStatus, long accessModifier) throws MXException, RemoteException;

    /**
     * Writes the new status on the record.
     */
    public abstract void changeStatus(String currentStatus, String status, Date asOfDate, String memo) throws MXException, RemoteException;

    /**
     * The work that follows the change.
     */
    public abstract void postStatusChange(String currentStatus, String status, Date asOfDate, String memo) throws MXException, RemoteException;
}
