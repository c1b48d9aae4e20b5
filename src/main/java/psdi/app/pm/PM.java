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
        if (genDuration <= 0)
            throw new MXApplicationException("pm", "InvalidGenDuration", new Object[] {genDuration});
        int frequency = getInt("frequency");
        if (frequency <= 0 || isNull("frequnit"))
            throw new MXApplicationException("pm", "NoFrequency", new Object[] {getString("pmnum")});
        String unit = getTranslator().toInternalString("FREQUNIT", getString("frequnit"));
        int field = unit.equals("DAYS") ? Calendar.DAY_OF_MONTH : unit.equals("WEEKS") ? Calendar.WEEK_OF_YEAR
            : unit.equals("MONTHS") ? Calendar.MONTH : Calendar.YEAR;
        Date now = MXServer.getMXServer().getDate();
        Calendar end = Calendar.getInstance();
        end.setTime(now);
        end.add(Calendar.DAY_OF_MONTH, genDuration);
        Calendar due = Calendar.getInstance();
        due.setTime(isNull("nextdate") ? now : getDate("nextdate"));
        MboSetRemote forecasts = getMboSet("PMFORECAST");
        forecasts.deleteAll(NOACCESSCHECK);
        for (int seq = 1; !due.after(end); seq++)
        {
            MboRemote forecast = forecasts.addAtEnd(NOACCESSCHECK);
            forecast.setValue("pmnum", getString("pmnum"), NOACCESSCHECK);
            forecast.setValue("siteid", getString("siteid"), NOACCESSCHECK);
            forecast.setValue("seqnum", seq, NOACCESSCHECK);
            forecast.setValue("forecastdate", due.getTime(), NOACCESSCHECK);
            due.add(field, frequency);
        }
        forecasts.save();
    }
}
