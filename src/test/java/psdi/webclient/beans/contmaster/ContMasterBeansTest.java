/*
 * Drives the master contract application through the browser and checks the CONTCOMMODITY rows
 * saved for contract MS900. The server is started once for the class and shared by both tests.
 * JUnit builds a new instance for each test, so each test also gets a new browser. Each test opens
 * the record, works the group and code selection dialogs, and saves through the toolbar. It then
 * queries the database directly rather than reading the page.
 */
package psdi.webclient.beans.contmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The master contracts application through the page: the commodity groups and codes of contract
 * MS900 chosen in their dialogs.
 */
public class ContMasterBeansTest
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

    /**
     * Every test calls this first, because the group and code dialogs act on the record selected
     * from the list.
     */
    private void open(String record) throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "contmaster");
        browser.selectFromList(record);
    }

    @Test
    public void selectedGroupsAndCodesOfTheCurrentGroupAreAdded() throws Exception
    {
        open("MS900");
        browser.event("click", "commcode_selectgroups-pb", "");
        browser.toggleRow("selectcommodgrp_table", "PIPE<");
        browser.toggleRow("selectcommodgrp_table", "VALVE<");
        browser.event("click", "selectcommodgrp_ok-pb", "");
        // The pattern captures the row index of the groups table row whose text reaches >VALVE<
        // before any later [R: marker, so it finds the VALVE row rather than the first row of the
        // table.
        String row = browser.find("commcode_grid1_1_1_CommodityGroupsTable\\[R:(\\d+)\\](?:(?!\\[R:).)*?>VALVE<");
        // Opening that row's details makes VALVE the current group, and the codes dialog filters
        // on it: VALVEBAL is offered, while PIPEPVC is not.
        browser.event("toggledetailstate", "commcode_grid1_1_1_CommodityGroupsTable[R:" + row + "]", row);
        String page = browser.event("click", "commcode_selectcodes-pb", "");
        assertTrue(page.contains(">VALVEBAL<") && !page.contains(">PIPEPVC<"));
        browser.toggleRow("selectcommodities_table", "VALVEBAL<");
        browser.event("click", "selectcommodities_ok-pb", "");
        browser.event("click", "toolbar_save-pb", "");
        // The count holds in either test order: if the other test saved PIPE first, only VALVE is
        // new here, and two rows without a commoditygroup still result.
        assertEquals(2, mboSet("CONTCOMMODITY", "contractnum = 'MS900' and commoditygroup is null").count());
        assertEquals(1, mboSet("CONTCOMMODITY", "contractnum = 'MS900' and commodity = 'VALVEBAL' and commoditygroup = 'VALVE'").count());
    }

    @Test
    public void groupAlreadyHeldIsNotAddedTwice() throws Exception
    {
        open("MS900");
        // The same group is chosen and confirmed twice in one session before a single save.
        for (int i = 0; i < 2; i++)
        {
            browser.event("click", "commcode_selectgroups-pb", "");
            browser.toggleRow("selectcommodgrp_table", "PIPE<");
            browser.event("click", "selectcommodgrp_ok-pb", "");
        }
        browser.event("click", "toolbar_save-pb", "");
        assertEquals(1, mboSet("CONTCOMMODITY", "contractnum = 'MS900' and commodity = 'PIPE'").count());
    }
}
