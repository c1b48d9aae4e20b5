package psdi.app.pm;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A preventive maintenance record: work that falls due every FREQUENCY FREQUNIT (synonym
 * domain FREQUNIT: DAYS, WEEKS, MONTHS, YEARS), next on NEXTDATE.
 */
public class PM extends Mbo implements PMRemote
{
    /**
     * Set while a caller saves the PM with its REFORECAST flag cleared for the save only; the
     * save then keeps the PM's forecast as it stands.
     */
    public boolean existingReforecast = false;

    public PM(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * Replaces the PM's forecast (PMFORECAST) by the dates it falls due from its next date, or
     * from today where it has none, to genDuration days from today, and saves it.
     */
    public void generateForecast(int genDuration) throws MXException, RemoteException
    {
        // Zero or fewer days would leave no window to forecast in.
        if (genDuration <= 0)
            throw new MXApplicationException("pm", "InvalidGenDuration", new Object[] {genDuration});
        int frequency = getInt("frequency");
        // A zero frequency would never move the due date on, and the loop below would not end.
        if (frequency <= 0 || isNull("frequnit"))
            throw new MXApplicationException("pm", "NoFrequency", new Object[] {getString("pmnum")});
        String unit = getTranslator().toInternalString("FREQUNIT", getString("frequnit"));
        // Any internal unit other than DAYS, WEEKS or MONTHS is taken as YEARS.
        int field = unit.equals("DAYS") ? Calendar.DAY_OF_MONTH : unit.equals("WEEKS") ? Calendar.WEEK_OF_YEAR
            : unit.equals("MONTHS") ? Calendar.MONTH : Calendar.YEAR;
        Date now = MXServer.getMXServer().getDate();
        Calendar end = Calendar.getInstance();
        end.setTime(now);
        // The window is counted in days whatever the unit: from a next date of today, 30 days and
        // a weekly frequency give five dates.
        end.add(Calendar.DAY_OF_MONTH, genDuration);
        Calendar due = Calendar.getInstance();
        due.setTime(isNull("nextdate") ? now : getDate("nextdate"));
        MboSetRemote forecasts = getMboSet("PMFORECAST");
        MboRemote old;
        // Each old forecast is marked first, since PMForecast.canDelete refuses to delete one that
        // is not.
        for (int i = 0; (old = forecasts.getMbo(i)) != null; i++)
            if (old instanceof PMForecast)
                ((PMForecast)old).canDeletePMForecast = true;
        forecasts.deleteAll(NOACCESSCHECK);
        // A date on the end day itself is kept; seqnum counts from 1 in date order.
        for (int seq = 1; !due.after(end); seq++)
        {
            MboRemote forecast = forecasts.addAtEnd(NOACCESSCHECK);
            forecast.setValue("pmnum", getString("pmnum"), NOACCESSCHECK);
            forecast.setValue("siteid", getString("siteid"), NOACCESSCHECK);
            forecast.setValue("seqnum", seq, NOACCESSCHECK);
            forecast.setValue("forecastdate", due.getTime(), NOACCESSCHECK);
            // Calendar.add keeps the day in range: a month on from 31 January falls on the last
            // day of February, and later dates keep that shorter day.
            due.add(field, frequency);
        }
        // Only the forecast set is saved here; the PM itself is not.
        forecasts.save();
    }

    /**
     * Makes a work order for each PM of the set that has fallen due (its next date today or
     * before) and moves the PM's next date on by its frequency; the work orders and the PMs are
     * saved. Returns the number of work orders made.
     */
    public static int generateDueWork(MboSetRemote pms) throws MXException, RemoteException
    {
        Date now = MXServer.getMXServer().getDate();
        MboSetRemote workorders = MXServer.getMXServer().getMboSet("WORKORDER", pms.getUserInfo());
        int made = 0;
        // Every record of the set must be a PM, or the cast fails.
        for (int i = 0; pms.getMbo(i) != null; i++)
        {
            PM pm = (PM)pms.getMbo(i);
            // A PM with no next date is never due; one due today counts, since only a later date
            // is skipped.
            if (!pm.isNull("nextdate") && !pm.getDate("nextdate").after(now))
            {
                pm.generateWork(workorders);
                made++;
            }
        }
        // Nothing is saved until every due PM is done, so an error in one PM ends the run before
        // either save.
        workorders.save();
        pms.save();
        return made;
    }

    /**
     * Adds the work order of the PM to the set, for its asset and location, and moves its next
     * date on by its frequency.
     */
    void generateWork(MboSetRemote workorders) throws MXException, RemoteException
    {
        int frequency = getInt("frequency");
        // Checked before any work order is added, so a PM without a frequency adds nothing to the
        // set.
        if (frequency <= 0 || isNull("frequnit"))
            throw new MXApplicationException("pm", "NoFrequency", new Object[] {getString("pmnum")});
        MboRemote wo = workorders.add();
        // The work order number is taken from the record's unique id.
        wo.setValue("wonum", wo.getString(wo.getUniqueIDName()), NOACCESSCHECK);
        wo.setValue("siteid", getString("siteid"), NOACCESSCHECK);
        wo.setValue("assetnum", getString("assetnum"), NOACCESSCHECK);
        wo.setValue("location", getString("location"), NOACCESSCHECK);
        wo.setValue("pmnum", getString("pmnum"), NOACCESSCHECK);
        wo.setValue("description", getString("pmnum"), NOACCESSCHECK);
        String unit = getTranslator().toInternalString("FREQUNIT", getString("frequnit"));
        int field = unit.equals("DAYS") ? Calendar.DAY_OF_MONTH : unit.equals("WEEKS") ? Calendar.WEEK_OF_YEAR
            : unit.equals("MONTHS") ? Calendar.MONTH : Calendar.YEAR;
        Calendar next = Calendar.getInstance();
        // The next date moves on one period from its old value, not from today, so a PM overdue by
        // several periods is still due after the run.
        next.setTime(getDate("nextdate"));
        next.add(field, frequency);
        setValue("nextdate", next.getTime(), NOACCESSCHECK);
    }

    /**
     * Adds an extension of the PM's due date (PLUSCPMEXTDATE) to its extensions: the date and
     * comments given, where given, and, with setPrevDate, the PM's extension date so far as the
     * date it replaces; with applyToPM the PM takes the new date at once. Returns the extension.
     */
    public MboRemote addPlusCPMExtDate(boolean setPrevDate, Date extDate, boolean applyToPM, String comments) throws MXException, RemoteException
    {
        MboRemote extension = getMboSet("PLUSCPMEXTDATE").add();
        extension.setValue("pmnum", getString("pmnum"), NOACCESSCHECK);
        extension.setValue("siteid", getString("siteid"), NOACCESSCHECK);
        // The previous date must be read here, before the PM may take the new date below.
        if (setPrevDate && !isNull("extdate"))
            extension.setValue("prevdate", getDate("extdate"), NOACCESSCHECK);
        // Date and comments are set with the field's access checks in force.
        if (extDate != null)
            extension.setValue("extdate", extDate);
        if (comments != null)
            extension.setValue("comments", comments);
        // Without a date there is nothing to apply, so applyToPM alone changes nothing.
        if (applyToPM && extDate != null)
            setValue("extdate", extDate, NOACCESSCHECK);
        return extension;
    }
}
