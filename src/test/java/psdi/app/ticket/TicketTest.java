/*
 * Tests the field rules of a ticket. A location fills in its only asset, that asset's organization
 * and a GL account merged from location and asset, and it locks the asset site. People's display
 * names resolve to person ids, free text is kept without an id, and inactive people are refused. A
 * solution set on a global ticket is copied to its related tickets. The refusal helper sets a
 * value that must fail and returns the MXException's error key.
 */
package psdi.app.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.util.MXException;

public class TicketTest
{
    /**
     * fail throws an AssertionError, which the catch does not take, so an accepted value fails the
     * test.
     */
    private static String refusal(MboRemote mbo, String attribute, String value) throws Exception
    {
        try
        {
            mbo.setValue(attribute, value);
            fail();
            return null;
        }
        catch (MXException e)
        {
            return e.getErrorKey();
        }
    }

    @Test
    public void aLocationBringsItsOnlyAssetAndTheMergedGLAccount() throws Exception
    {
        MboSetRemote locations = MboTestSupport.getMboSet("LOCATIONS");
        MboRemote loc = locations.add();
        loc.setValue("location", "TKL1");
        loc.setValue("siteid", "MAINSITE");
        loc.setValue("glaccount", "????-200");
        locations.save();
        MboSetRemote assets = MboTestSupport.getMboSet("ASSET");
        MboRemote asset = assets.add();
        asset.setValue("assetnum", "TKA1");
        asset.setValue("siteid", "MAINSITE");
        asset.setValue("orgid", "MAINORG");
        asset.setValue("location", "TKL1");
        asset.setValue("glaccount", "6000-???");
        assets.save();
        MboRemote ticket = MboTestSupport.getMboSet("TICKET").add();
        // The asset site is given before the location; the last assertion shows it turns read-only
        // once a location is set.
        ticket.setValue("assetsiteid", "MAINSITE");
        assertEquals("NotValidNonInventoryLoc", refusal(ticket, "location", "TKNOLOC"));
        // The refused location is not kept.
        assertTrue(ticket.isNull("location"));
        ticket.setValue("location", "TKL1");
        assertEquals("TKA1", ticket.getString("assetnum"));
        assertEquals("MAINORG", ticket.getString("assetorgid"));
        // The asset's account fills the first segment and the location's the second, so 6000-???
        // and ????-200 give 6000-200.
        assertEquals("6000-200", ticket.getString("glaccount"));
        assertTrue(ticket.getMboValueData("assetsiteid").isReadOnly());
    }

    @Test
    public void peopleAreNamedByDisplayNameAndInactiveOnesRefused() throws Exception
    {
        MboRemote ticket = MboTestSupport.getMboSet("TICKET").add();
        // This display name is expected to belong to the active person TKANN in the seeded data.
        ticket.setValue("affectedusername", "Ann Ticket");
        assertEquals("TKANN", ticket.getString("affectedpersonid"));
        assertEquals("TKANN", ticket.getString("affectedperson"));
        // A name that matches no person is kept as free text, and the id is cleared.
        ticket.setValue("affectedusername", "Somebody Else");
        assertTrue(ticket.isNull("affectedpersonid"));
        assertEquals("Somebody Else", ticket.getString("affectedperson"));
        // This name is expected to belong to an inactive person, which both name fields refuse.
        assertEquals("InvalidPerson", refusal(ticket, "affectedusername", "Bob Ticket"));
        ticket.setValue("reportedbyname", "Free Text");
        assertEquals("Free Text", ticket.getString("reportedby"));
        assertTrue(ticket.isNull("reportedbyid"));
        assertEquals("InvalidPerson", refusal(ticket, "reportedbyname", "Bob Ticket"));
        // The refused name leaves the earlier free text in place.
        assertEquals("Free Text", ticket.getString("reportedbyname"));
    }

    @Test
    public void aGlobalTicketsSolutionGoesToItsRelatedTickets() throws Exception
    {
        MboSetRemote solutions = MboTestSupport.getMboSet("SOLUTION");
        MboRemote solution = solutions.add();
        solution.setValue("solution", "TKS1");
        solution.setValue("status", "ACTIVE");
        solution.setValue("selfservaccess", true);
        solutions.save();
        MboSetRemote tickets = MboTestSupport.getMboSet("TICKET");
        MboRemote global = tickets.add();
        global.setValue("class", "SR");
        global.setValue("isglobal", true);
        MboRemote related = tickets.add();
        related.setValue("class", "INCIDENT");
        // The global ticket's id is read before saving so that the related ticket can point at it.
        related.setValue("globalticketid", global.getLong("ticketid"));
        tickets.save();
        global.setValue("solution", "TKS1");
        assertTrue(global.getBoolean("selfservsolaccess"));
        MboRemote relatedNow = global.getMboSet("TKRELATEDTOGLOBAL").getMbo(0);
        assertEquals("TKS1", relatedNow.getString("solution"));
        // Only the solution is copied; the related ticket's self-service flag stays false while
        // the global one is true.
        assertEquals(false, relatedNow.getBoolean("selfservsolaccess"));
    }
}
