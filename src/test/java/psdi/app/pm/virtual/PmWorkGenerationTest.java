/*
 * Tests that a new PMWORKGENERATION row starts with toemailaddr already filled with the test
 * user's expected address.
 */
package psdi.app.pm.virtual;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboTestSupport;

public class PmWorkGenerationTest
{
    @Test
    public void asyncRunNotifiesTheUsersPrimaryEmail() throws Exception
    {
        MboRemote params = MboTestSupport.getMboSet("PMWORKGENERATION").add();
        assertEquals("maxadmin@example.com", params.getString("toemailaddr"));
    }
}
