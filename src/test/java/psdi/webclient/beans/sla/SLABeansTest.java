/*
 * Applies a service level agreement to an asset through the Apply SLA dialog and checks SLARECORDS
 * with mboSet. newSLARow signs in, selects the asset's row by its link text on the page reached
 * after signing in, opens Apply SLA and adds a new row. One test fills that row from the Select
 * SLA list; the other types an inactive agreement's number, which the save refuses.
 */
package psdi.webclient.beans.sla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.webclient.system.controller.WebClientBrowser;

/**
 * Service level agreements applied to an asset through the page: Select SLA lists the active
 * agreements of assets and puts the one picked on the new row; an inactive one typed in is
 * refused.
 */
public class SLABeansTest
{
    private final WebClientBrowser browser = new WebClientBrowser();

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

    private void newSLARow(String assetnum) throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        // The capture is the hidden value just before the asset's link, which is the row index
        // used in the selectrecord call below.
        String row = browser.find("value=\"(\\d+)\"><button type=\"submit\" class=\"link\">" + assetnum + "<");
        browser.event("selectrecord", "results_showlist[R:" + row + "]", row);
        browser.event("click", "toolbar_applysla-pb", "");
        browser.event("click", "applysla_new-pb", "");
    }

    @Test
    public void slaPickedFromTheActiveOnesOfAssets() throws Exception
    {
        newSLARow("PUMP100");
        String page = browser.event("click", "applysla_select-pb", "");
        // The selection list shows the active asset agreement, but not the work order one or the
        // inactive one.
        assertTrue(page.contains(">PUMPS4H<"));
        assertFalse(page.contains(">WO24H<"));
        assertFalse(page.contains(">OLDSLA<"));
        String row = browser.find("selectslas_table\\[R:(\\d+)\\]\"><input type=\"hidden\" name=\"value\" value=\"\\d+\"><button type=\"submit\" class=\"link\">PUMPS4H<");
        browser.event("selectrecord", "selectslas_table[R:" + row + "]", row);
        browser.event("click", "applysla_ok-pb", "");
        browser.event("click", "toolbar_save-pb", "");
        // SLA records point at their owner by table name and id, so the asset's id is read first.
        long assetid = mboSet("ASSET", "assetnum = 'PUMP100'").getMbo(0).getLong("assetid");
        assertEquals(1, mboSet("SLARECORDS", "slanum = 'PUMPS4H' and ownertable = 'ASSET' and ownerid = " + assetid).count());
    }

    @Test
    public void inactiveSLAIsRefused() throws Exception
    {
        newSLARow("FAN300");
        // Typing the number skips the selection list; the refusal only comes when the record is
        // saved.
        browser.event("setvalue", "applysla_slanumfield-textbox", "OLDSLA");
        browser.event("click", "applysla_ok-pb", "");
        assertTrue(browser.event("click", "toolbar_save-pb", "").contains("SLA OLDSLA is not an active service level agreement."));
        // Nothing is stored for the refused agreement.
        assertTrue(mboSet("SLARECORDS", "slanum = 'OLDSLA'").isEmpty());
    }
}
