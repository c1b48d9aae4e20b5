package psdi.iface.app.interror;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.StatefulMbo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * An error of the integration queue (MAXINTERROR): the message that an external system sent and
 * that could not be processed. Its status (INTERRORSTATUS) says what is done with it: RETRY sends
 * the message to be tried again, HOLD keeps it for a user, EXTRACT says it was written out to a
 * file. The status rules are those of MaxIntErrorStatusHandler; a deleted error keeps its row with
 * DELETEFLAG set.
 */
public class MaxIntError extends StatefulMbo implements MaxIntErrorRemote
{
    /**
     * Made on first use by getStatusHandler and kept for this record.
     */
    private MaxIntErrorStatusHandler statusHandler = null;

    public MaxIntError(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    protected String getStatusListName()
    {
        return "INTERRORSTATUS";
    }

    /**
     * null: these errors name no status history.
     */
    protected String getStatusHistoryName()
    {
        return null;
    }

    private MaxIntErrorStatusHandler getStatusHandler()
    {
        if (statusHandler == null)
            statusHandler = new MaxIntErrorStatusHandler(this);
        return statusHandler;
    }

    /**
     * The error may be processed further only while it is not deleted and its message is there.
     */
    public void canContinue() throws MXException, RemoteException
    {
        // The message is read before the checks, so a missing message fails the same way as a
        // deleted error.
        MboRemote msg = getMboSet("MAXINTERRORMSG").getMbo(0);
        if (getBoolean("deleteflag") || msg == null)
            throw new MXApplicationException("iface", "cannotcontinue", new Object[] {getString("maxinterrorid")});
    }

    /**
     * The status change as the status handler allows and writes it.
     */
    public void changeStatus(String status, Date asOfDate, String memo, long accessModifier) throws MXException, RemoteException
    {
        MaxIntErrorStatusHandler handler = getStatusHandler();
        String current = getString("status");
        // Authorization is checked only when the caller did not pass NOACCESSCHECK; the transition
        // rules of canChangeStatus always apply.
        if ((accessModifier & NOACCESSCHECK) == 0)
            handler.checkStatusChangeAuthorization(status);
        handler.canChangeStatus(current, status, accessModifier);
        // Without a date given, the server's date is used.
        Date date = asOfDate == null ? MXServer.getMXServer().getDate() : asOfDate;
        // The change is written before postStatusChange runs.
        handler.changeStatus(current, status, date, memo);
        handler.postStatusChange(current, status, date, memo);
    }

    /**
     * Sends the error's message to be tried again: a held error moves to RETRY; an error already
     * at RETRY stays so.
     */
    void retry() throws MXException, RemoteException
    {
        // Compared on the internal value, so the check holds whatever external value RETRY has.
        if (getInternalStatus().equals("RETRY"))
            return;
        // Access modifier 0, so the user's authorization for RETRY is checked; no memo, and the
        // server's date.
        changeStatus(getTranslator().toExternalDefaultValue("INTERRORSTATUS", "RETRY", this), null, null, 0L);
    }

    /**
     * Takes the error off the queue: its row is kept with DELETEFLAG set.
     */
    void markDeleted() throws MXException, RemoteException
    {
        // Only the flag changes and the caller saves; the user id records who took the error off.
        setValue("deleteflag", true, NOACCESSCHECK);
        setValue("userid", getUserInfo().getUserName(), NOACCESSCHECK);
    }
}
