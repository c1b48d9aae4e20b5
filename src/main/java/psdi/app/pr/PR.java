package psdi.app.pr;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.StatefulMbo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A purchase requisition. Its status (synonym domain PRSTATUS) changes only through
 * changeStatus, and each change leaves a PRSTATUS history row.
 */
public class PR extends StatefulMbo implements PRRemote
{
    public PR(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    public void init() throws MXException
    {
        super.init();
        // Read-only from the start, so the status does not take a plain edit.
        setFieldFlag("status", READONLY, true);
    }

    /**
     * A new requisition waits for approval, at the user's insert site.
     */
    public void add() throws MXException, RemoteException
    {
        super.add();
        // WAPPR is stored as its external default value of PRSTATUS, which may be a synonym.
        setValue("status", getTranslator().toExternalDefaultValue("PRSTATUS", "WAPPR", this), 11L);
        setValue("statusdate", MXServer.getMXServer().getDate(), 11L);
        // A site given already is kept.
        if (isNull("siteid"))
            setValue("siteid", getInsertSite(), 11L);
    }

    protected String getStatusListName()
    {
        return "PRSTATUS";
    }

    protected String getStatusHistoryName()
    {
        return "PRSTATUS";
    }

    /**
     * Completed and cancelled requisitions keep their status, and only a requisition with lines
     * may be approved.
     */
    protected void canChangeStatus(String fromStatus, String toStatus, long accessModifier) throws MXException, RemoteException
    {
        super.canChangeStatus(fromStatus, toStatus, accessModifier);
        // COMP and CAN allow no further change, whatever the target status.
        if (fromStatus.equals("COMP") || fromStatus.equals("CAN"))
            throw new MXApplicationException("pr", "PRClosedOrCancelled", new Object[] {getString("prnum")});
        // Only approval needs lines; every other target passes with an empty PRLINE set.
        if (toStatus.equals("APPR") && getMboSet("PRLINE").isEmpty())
            throw new MXApplicationException("pr", "noPRLines", new Object[] {getString("prnum")});
    }

    /**
     * Ties each history row to its requisition by number and site.
     */
    protected void fillStatusHistory(MboRemote history) throws MXException, RemoteException
    {
        history.setValue("prnum", getString("prnum"), 11L);
        history.setValue("siteid", getString("siteid"), 11L);
    }
}
