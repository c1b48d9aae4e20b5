/*
 * Checks running the KPIs chosen in a KPI graph configuration. When a KPI's select succeeds, its
 * value, previous value, status, trend and update date are stored and reported by getKPIInfo. When
 * the select fails, kpierror is raised and the stored value and update date are left untouched.
 * addKPI saves each KPI with target 1, caution range 1 to 2 and starting value 1.
 */
package psdi.app.kpigconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

import psdi.app.kpi.KPIUtil;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.util.MXApplicationException;

public class KPIGConfigSetTest
{
    private static void addKPI(String name, String select) throws Exception
    {
        MboSetRemote kpis = MboTestSupport.getMboSet("KPIMAIN");
        MboRemote kpi = kpis.add();
        kpi.setValue("kpiname", name);
        kpi.setValue("selectstmt", select);
        kpi.setValue("target", 1.0D);
        kpi.setValue("cautionmin", 1.0D);
        kpi.setValue("cautionmax", 2.0D);
        kpi.setValue("kpivalue", 1.0D);
        kpis.save();
    }

    @Test
    public void runningTheChosenKPIsStoresTheirValueStatusAndTrend() throws Exception
    {
        // The select counts the synonymdomain rows of TKCLASS, which the test expects to be 3.
        addKPI("TKKPI1", "select count(*) from synonymdomain where domainid = 'TKCLASS'");
        KPIGConfigSet config = (KPIGConfigSet)MboTestSupport.getMboSet("KPIGCONFIG");
        // the seed start center's KPI graph chooses KPIs of its own
        config.setWhere("kpiname = 'TKKPI1'");
        config.add().setValue("kpiname", "TKKPI1");
        config.save();
        config.runSelectedKPI();
        Vector info = config.getKPIInfo();
        assertEquals(1, info.size());
        Hashtable kpi = (Hashtable)info.elementAt(0);
        // The new value 3 replaces 1, which becomes lastkpivalue; against target 1 and caution
        // range 1 to 2 the status is warning, and the rise gives trend up.
        assertEquals("3", kpi.get("kpivalue").toString().replace(".0", ""));
        assertEquals("1", kpi.get("lastkpivalue").toString().replace(".0", ""));
        assertEquals("warning", kpi.get("status"));
        assertEquals("up", kpi.get("trend"));
        assertEquals(kpi.get("lastupdated"), config.latestDate());
        long id = KPIUtil.getKPIUniqueId("TKKPI1", MboTestSupport.systemUser());
        // An unknown KPI name gives -1, while a saved one gets a positive id.
        assertEquals(-1L, KPIUtil.getKPIUniqueId("TKNOKPI", MboTestSupport.systemUser()));
        assertEquals(true, id > 0);
    }

    @Test
    public void aFailingSelectIsReportedAndLeavesTheValue() throws Exception
    {
        addKPI("TKKPI2", "select nosuchcolumn from synonymdomain");
        KPIGConfigSet config = (KPIGConfigSet)MboTestSupport.getMboSet("KPIGCONFIG");
        config.add().setValue("kpiname", "TKKPI2");
        try
        {
            config.runSelectedKPI();
            fail();
        }
        catch (MXApplicationException e)
        {
            assertEquals("kpierror", e.getErrorKey());
        }
        MboSetRemote kpis = MboTestSupport.getMboSet("KPIMAIN");
        kpis.setQbe("kpiname", "=TKKPI2");
        // kpivalue still holds the starting 1, and lastupdated stays null after the failed run.
        assertEquals(1.0D, kpis.getMbo(0).getDouble("kpivalue"), 0.0D);
        assertEquals(true, kpis.getMbo(0).isNull("lastupdated"));
    }
}
