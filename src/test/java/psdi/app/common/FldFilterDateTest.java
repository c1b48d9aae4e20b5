/*
 * Checks that a new SELECTOWNER row gets a filter date near the server's time when added by the
 * system user, and no date when added by FINCLERK.
 */
package psdi.app.common;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboTestSupport;
import psdi.security.UserInfo;

public class FldFilterDateTest
{
    @Test
    public void theDateIsSetOnlyWhereTheInsertSiteChecksOwnerAvailability() throws Exception
    {
        // MAXADMIN inserts at MAINSITE, where OWNERCHECKAVAIL is 1; the system value is 0
        MboRemote checked = MboTestSupport.getMboSet("SELECTOWNER").add();
        long now = MboTestSupport.server().getDate().getTime();
        // Within one minute of the server's date, allowing for time passed between the add and
        // this read.
        assertTrue(Math.abs(checked.getDate("filterdate").getTime() - now) < 60000);

        UserInfo clerk = new UserInfo("FINCLERK", "finclerk", null, "EN");
        MboRemote unchecked = MboTestSupport.server().getMboSet("SELECTOWNER", clerk).add();
        assertTrue(unchecked.isNull("filterdate"));
    }
}
