/*
 * Checks the site service lookups. EASTSITE maps to MAINORG and MAINORG to item set SET1. An
 * unknown site throws with key invalidsite instead of returning a value.
 */
package psdi.app.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import psdi.mbo.MboTestSupport;
import psdi.security.UserInfo;
import psdi.util.MXException;

public class SiteServiceTest
{
    @Test
    public void siteGivesItsOrganizationAndTheOrganizationItsItemSet() throws Exception
    {
        // The service is fetched by name from the server and cast to its remote interface.
        SiteServiceRemote service = (SiteServiceRemote) MboTestSupport.server().lookup("SITE");
        UserInfo user = MboTestSupport.systemUser();
        assertEquals("MAINORG", service.getOrgForSite("EASTSITE", user));
        assertEquals("SET1", service.getItemSetIdForOrg(user, "MAINORG"));
        try
        {
            service.getOrgForSite("R1NOSUCH", user);
            fail("unknown site answered");
        }
        catch (MXException e)
        {
            assertEquals("invalidsite", e.getErrorKey());
        }
    }
}
