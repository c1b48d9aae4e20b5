/*
 * Drives the inventory usage application through a simulated browser session and then checks the
 * database through mboSet queries. The server is started once for the class and stopped after it.
 * openUsage signs in, loads the application and selects a usage by its number, and ship builds on
 * it to reach the shipment dialog, so each test starts from the same chain of events. Rows a test
 * needs beyond what the database already holds are added through mbo sets, and the reservation
 * test removes its row in a finally block so later tests see it gone.
 */
package psdi.webclient.beans.invusage;

import static org.junit.Assert.assertEquals;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * Inventory usage: the shipment dialog of a usage sent to SHIPPED (InvUseLineShipmentBean) and the
 * reservations made lines of a usage (InvUseLineSelectReservedItems).
 */
public class InvUseShipmentReservationTest
{
    @BeforeClass
    public static void startServer() throws Exception
    {
        WebClientBrowser.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception
    {
        WebClientBrowser.stopServer();
    }

    /**
     * Gives each call its own browser and session. The row value captured beside the matching link
     * serves both as the row index in the event target and as the event's argument.
     */
    private static WebClientBrowser openUsage(String invusenum) throws Exception
    {
        WebClientBrowser browser = new WebClientBrowser();
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "invusage");
        // The number is matched between '>' and '<', so asking for 961 cannot pick the link that
        // reads 9610.
        String row = browser.find("value=\"(\\d+)\"><button type=\"submit\" class=\"link\">" + invusenum + "<");
        browser.event("selectrecord", "results_showlist[R:" + row + "]", row);
        return browser;
    }

    /** The usage's status dialog asked for SHIPPED and its OK: the shipment dialog opens. */
    private static WebClientBrowser ship(String invusenum) throws Exception
    {
        WebClientBrowser browser = openUsage(invusenum);
        // The shipment dialog is left open here, and each caller chooses its OK or its cancel
        // button.
        browser.event("click", "toolbar_shipped-pb", "");
        browser.event("setvalue", "status_status-textbox", "SHIPPED");
        browser.event("click", "status_ok-pb", "");
        return browser;
    }

    @Test
    public void shipmentOkSavesTheStatusAndTheShipmentLines() throws Exception
    {
        WebClientBrowser browser = ship("9610");
        // OK must change the status and also write the shipment line, which is checked here by
        // item and by a shipped quantity of exactly 2, since the delta is 0.
        browser.event("click", "createshipment_ok-pb", "");
        assertEquals("The status of usage 9610 was changed.", browser.find("<p class=\"message\">([^<]*)<"));
        assertEquals("SHIPPED", mboSet("INVUSE", "invusenum = '9610'").getMbo(0).getString("status"));
        MboRemote line = mboSet("SHIPMENTLINE", "invusenum = '9610'").getMbo(0);
        assertEquals("NUT20", line.getString("itemnum"));
        assertEquals(2, line.getDouble("shippedqty"), 0);
    }

    @Test
    public void shipmentCancelLeavesTheUsageAsItWas() throws Exception
    {
        WebClientBrowser browser = ship("9612");
        // Cancel must undo the whole change: the usage is still ENTERED and no shipment line
        // exists, so the new status must not reach the database before the shipment dialog is
        // confirmed.
        browser.event("click", "createshipment_cancel-pb", "");
        assertEquals("ENTERED", mboSet("INVUSE", "invusenum = '9612'").getMbo(0).getString("status"));
        assertEquals(0, mboSet("SHIPMENTLINE", "invusenum = '9612'").count());
    }

    @Test
    public void reservationsWithQuantityLeftBecomeLines() throws Exception
    {
        // a transfer's reservation is not one of this issue's
        MboSetRemote transfer = mboSet("INVRESERVE", "1 = 0");
        MboRemote reservation = transfer.add();
        reservation.setValue("requestnum", "9619", MboConstants.NOACCESSCHECK);
        reservation.setValue("itemnum", "NUT20", MboConstants.NOACCESSCHECK);
        reservation.setValue("itemsetid", "SET1", MboConstants.NOACCESSCHECK);
        reservation.setValue("location", "CENTRAL", MboConstants.NOACCESSCHECK);
        reservation.setValue("storelocsiteid", "MAINSITE", MboConstants.NOACCESSCHECK);
        reservation.setValue("siteid", "MAINSITE", MboConstants.NOACCESSCHECK);
        reservation.setValue("tostoreloc", "NORTH", MboConstants.NOACCESSCHECK);
        reservation.setValue("ponum", "P9619", MboConstants.NOACCESSCHECK);
        reservation.setValue("polinenum", 1, MboConstants.NOACCESSCHECK);
        reservation.setValue("reservedqty", 2, MboConstants.NOACCESSCHECK);
        transfer.save();
        // The reservation is deleted in the finally block by its request number 9619, so it is
        // gone even when an assertion fails.
        try
        {
            WebClientBrowser browser = openUsage("9611");
            browser.event("click", "main_selectreserveditems-pb", "");
            // all the storeroom's reservations of an issue, then only those with a quantity still to use
            assertEquals("1 - 3 / 3", browser.find("id=\"selectreserveditems_table\">.*?<span class=\"rowcount\">([^<]*)<"));
            browser.event("toggle", "selectreserveditems_showall-checkbox", "");
            assertEquals("1 - 1 / 1", browser.find("id=\"selectreserveditems_table\">.*?<span class=\"rowcount\">([^<]*)<"));
            // OK turns the remaining reservation into a usage line, and the line is written only
            // when the usage is saved.
            browser.event("click", "selectreserveditems_ok-pb", "");
            browser.event("click", "toolbar_save-pb", "");
            MboRemote line = mboSet("INVUSELINE", "invusenum = '9611'").getMbo(0);
            assertEquals("9611", line.getString("requestnum"));
            assertEquals(4, line.getDouble("quantity"), 0);
            // Only one line is made, so the transfer reservation bound for NORTH was not taken
            // into this issue.
            assertEquals(1, mboSet("INVUSELINE", "invusenum = '9611'").count());
        }
        finally
        {
            transfer = mboSet("INVRESERVE", "requestnum = '9619'");
            transfer.deleteAll();
            transfer.save();
        }
    }

    @Test
    public void shipmentOfAMixedUsageHasOnlyItsTransferLines() throws Exception
    {
        // Builds a MIXED usage 9615 with one ISSUE line and one TRANSFER line, and only the
        // transfer line gets a destination storeroom. A single save stores the usage, and the
        // later queries read its lines from the database.
        MboSetRemote usages = mboSet("INVUSE", "1 = 0");
        MboRemote usage = usages.add();
        usage.setValue("invusenum", "9615");
        usage.setValue("siteid", "MAINSITE");
        usage.setValue("fromstoreloc", "CENTRAL");
        usage.setValue("usetype", "MIXED");
        for (String usetype : new String[] {"ISSUE", "TRANSFER"})
        {
            MboRemote line = usage.getMboSet("INVUSELINE").add();
            line.setValue("usetype", usetype);
            line.setValue("itemnum", "NUT20");
            line.setValue("itemsetid", "SET1");
            line.setValue("fromstoreloc", "CENTRAL");
            line.setValue("frombin", "B2");
            line.setValue("quantity", 1);
            if (usetype.equals("TRANSFER"))
                line.setValue("tostoreloc", "NORTH");
        }
        usages.save();
        WebClientBrowser browser = ship("9615");
        browser.event("click", "createshipment_ok-pb", "");
        MboSetRemote shipped = mboSet("SHIPMENTLINE", "invusenum = '9615'");
        // Exactly one shipment line is written, and it carries the transfer line's id, so the
        // issue line was left out.
        assertEquals(1, shipped.count());
        assertEquals(mboSet("INVUSELINE", "invusenum = '9615' and usetype = 'TRANSFER'").getMbo(0).getLong("invuselineid"),
            shipped.getMbo(0).getLong("invuselineid"));
    }
}
