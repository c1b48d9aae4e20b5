package psdi.mbo;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A record whose STATUS attribute takes the values of a synonym domain and is changed only by
 * changeStatus: the class's rules may refuse the change, which then leaves the record as it was;
 * an allowed change sets STATUS and STATUSDATE and adds a row to the status history.
 */
public abstract class StatefulMbo extends Mbo implements StatefulMboRemote
{
    // the status that the status button pressed aims at, and the signature option of the button
    protected String targetStatusOption = null;
    protected String statusChangeButtonSigoption = null;

    public StatefulMbo(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * The synonym domain of the status, e.g. WOSTATUS.
     */
    protected abstract String getStatusListName();

    /**
     * The relationship to the status history rows, e.g. WOSTATUS; null keeps no history.
     */
    protected abstract String getStatusHistoryName();

    /**
     * Refuses a change from one internal status to another that the class's rules do not allow.
     * By default a record may not change to the status it has.
     */
    protected void canChangeStatus(String fromStatus, String toStatus, long accessModifier) throws MXException, RemoteException
    {
        // This check runs before changeStatus sets anything, so its refusal leaves the record as
        // it was.
        if (fromStatus.equals(toStatus))
            throw new MXApplicationException("system", "samestatus", new Object[] {getString("status")});
    }

    /**
     * Fills the new status history row with the record's keys; the status, date, person and
     * memo are set by changeStatus where the row's own add left them empty.
     */
    protected void fillStatusHistory(MboRemote history) throws MXException, RemoteException
    {
    }

    /**
     * Runs after the status changed, for work that follows a new status.
     */
    protected void statusChanged(String fromStatus, String toStatus, Date asOfDate, long accessModifier) throws MXException, RemoteException
    {
    }

    public String getInternalStatus() throws MXException, RemoteException
    {
        // A record with no status gives an empty string, not null, so equals on the result never
        // throws.
        if (isNull("status"))
            return "";
        // STATUS holds the external value, while the rules compare internal ones. A value not in
        // the list throws.
        return getTranslator().toInternalString(getStatusListName(), getString("status"), this);
    }

    public void changeStatus(String status, Date asOfDate, String memo) throws MXException, RemoteException
    {
        changeStatus(status, asOfDate, memo, 0L);
    }

    /**
     * Changes the status once the rules allow it; a refused or invalid status leaves every value
     * as it was.
     */
    public void changeStatus(String status, Date asOfDate, String memo, long accessModifier) throws MXException, RemoteException
    {
        // Both statuses are made internal and checked before any value is set, so an invalid or
        // refused status changes nothing.
        String from = getInternalStatus();
        String to = getTranslator().toInternalString(getStatusListName(), status, this);
        canChangeStatus(from, to, accessModifier);
        // Without a date given, the change is dated with the server's date.
        Date date = asOfDate == null ? MXServer.getMXServer().getDate() : asOfDate;
        // These are kept so they can be restored if the history row or statusChanged fails.
        String oldStatus = getString("status");
        Date oldDate = getDate("statusdate");
        // Set without validation or action, so the status field's own rules do not run:
        // canChangeStatus has already decided.
        setValue("status", status, NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
        setValue("statusdate", date, NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
        MboRemote history = null;
        try
        {
            // A class with no history relationship adds no row but still runs statusChanged.
            if (getStatusHistoryName() != null)
            {
                history = getMboSet(getStatusHistoryName()).add(NOACCESSCHECK);
                fillStatusHistory(history);
                // Values that fillStatusHistory or the row's add already set are kept.
                if (history.isNull("status"))
                    history.setValue("status", status, NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
                if (history.isNull("changedate"))
                    history.setValue("changedate", date, NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
                if (history.isNull("changeby"))
                    history.setValue("changeby", getUserInfo().getPersonId(), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
                // A null or empty memo leaves the row's memo as the add left it.
                if (memo != null && !memo.isEmpty())
                    history.setValue("memo", memo, NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
            }
            statusChanged(from, to, date, accessModifier);
        }
        catch (MXException | RemoteException | RuntimeException e)
        {
            // remove() takes the set's current record, so the row is removed only while it is
            // still that record.
            if (history != null && history.getThisMboSet().getMbo() == history)
                history.getThisMboSet().remove();
            // The old values are restored without validation, like the change itself. A statusdate
            // that was empty goes back to null.
            setValue("status", oldStatus, NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
            if (oldDate == null)
                setValueNull("statusdate", NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
            else
                setValue("statusdate", oldDate, NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
            throw e;
        }
    }

    /**
     * The statuses (SYNONYMDOMAIN rows of the status list) that the record's rules let it change
     * to from the status it has.
     */
    public MboSetRemote getValidStatusList() throws MXException, RemoteException
    {
        String from = getInternalStatus();
        SqlFormat sqf = new SqlFormat("domainid = :1");
        sqf.setString(1, getStatusListName());
        MboSetRemote all = getMboSet("$allstatus", "SYNONYMDOMAIN", sqf.format());
        java.util.Set<String> valid = new java.util.LinkedHashSet<String>();
        MboRemote status;
        // Each status of the list is tried with no access modifier. Only MXApplicationException
        // counts as a refusal, and any other error stops the listing.
        for (int i = 0; (status = all.getMbo(i)) != null; i++)
        {
            try
            {
                canChangeStatus(from, status.getString("maxvalue"), 0L);
                valid.add(status.getString("maxvalue"));
            }
            catch (MXApplicationException e)
            {
                // a status the rules refuse is not listed
            }
        }
        // The leading '' keeps the in list from being empty, so the SQL stays valid when no status
        // is allowed. Values are quoted with their quotes doubled.
        StringBuilder where = new StringBuilder(sqf.format()).append(" and maxvalue in (''");
        for (String value : valid)
            where.append(",'").append(SqlFormat.getSQLString(value)).append("'");
        return getMboSet("$validstatus", "SYNONYMDOMAIN", where.append(")").toString());
    }

    /**
     * The status that the user's status button aims at, before the change status dialog.
     */
    public void setTargetStatusOption(String status)
    {
        targetStatusOption = status;
    }

    /**
     * The signature option of the status button the user pressed.
     */
    public void setStatusChangeButtonSigoption(String sigoption)
    {
        statusChangeButtonSigoption = sigoption;
    }
}
