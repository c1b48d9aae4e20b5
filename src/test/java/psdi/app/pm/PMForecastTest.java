/*
 * Tests that a PM forecast row refuses deletion with cannotDeletePMForecast until its public
 * canDeletePMForecast field is set to true. A 7-day PM is saved and given forecasts by
 * generateForecast(20); after its last row is deleted, 2 rows remain, so that call produced 3.
 */
package psdi.app.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.util.MXApplicationException;

public class PMForecastTest
{
    @Test
    public void aForecastIsDeletedOnlyByTheOneThatTrimsTheForecast() throws Exception
    {
        MboSetRemote pms = MboTestSupport.getMboSet("PM");
        MboRemote pm = pms.addAtEnd();
        pm.setValue("pmnum", "FCD1");
        pm.setValue("siteid", "MAINSITE");
        pm.setValue("frequency", 7);
        pm.setValue("frequnit", "DAYS");
        pms.save();
        ((PMRemote)pm).generateForecast(20);
        MboSetRemote forecasts = pm.getMboSet("PMFORECAST");
        // reset rereads the stored forecasts so that count and getMbo include the generated rows.
        forecasts.reset();
        MboRemote last = forecasts.getMbo(forecasts.count() - 1);
        try
        {
            last.delete();
            fail("a forecast was deleted on its own");
        }
        catch (MXApplicationException e)
        {
            assertEquals("cannotDeletePMForecast", e.getErrorKey());
        }
        ((PMForecast)last).canDeletePMForecast = true;
        last.delete();
        forecasts.save();
        forecasts.reset();
        assertEquals(2, forecasts.count());
    }
}
