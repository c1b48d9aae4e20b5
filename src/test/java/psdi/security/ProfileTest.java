/*
 * Checks the security profile of a GLCONFIGURE set for two users: the default test user's insert
 * site, insert item set and an authorized site, then FINCLERK's site authorization.
 */
package psdi.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import psdi.mbo.MboSet;
import psdi.mbo.MboTestSupport;

public class ProfileTest
{
    @Test
    public void theProfileGivesTheInsertSiteItsItemSetAndTheAuthorizedSites() throws Exception
    {
        // The set comes from MboTestSupport.getMboSet, so its profile is that of the user the
        // support class signs in with.
        ProfileRemote admin = ((MboSet)MboTestSupport.getMboSet("GLCONFIGURE")).getProfile();
        assertEquals("MAINSITE", admin.getInsertSite());
        assertEquals("SET1", admin.getInsertItemSet());
        assertTrue(admin.getSite("EASTSITE"));

        UserInfo clerk = new UserInfo("FINCLERK", "finclerk", null, "EN");
        // The same object is opened here under FINCLERK's own UserInfo, so the profile reflects
        // that user's grants.
        ProfileRemote clerks = ((MboSet)MboTestSupport.server().getMboSet("GLCONFIGURE", clerk)).getProfile();
        // The site is given in lower case, so the test expects the site lookup to match regardless
        // of case.
        assertTrue(clerks.getSite("eastsite"));
        assertFalse(clerks.getSite("MAINSITE"));
    }
}
