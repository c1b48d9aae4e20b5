/*
 * Selects commodities for a company record through the page: first a group in the group dialog,
 * then, with that group's row open, a code under it. After the save the stored rows are counted
 * directly: the group must be stored without a group of its own, and the code must be stored under
 * the group.
 */
package psdi.webclient.beans.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The companies application through the page: the commodity groups and codes that company ACME
 * supplies, chosen in their dialogs.
 */
public class CompanyBeansTest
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

    private void open(String record) throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "company");
        // Each test signs in and loads the companies application before choosing the record from
        // its list.
        browser.selectFromList(record);
    }

    @Test
    public void selectedGroupsAndCodesOfTheCurrentGroupAreAdded() throws Exception
    {
        open("ACME");
        browser.event("click", "commoditygroup_select-pb", "");
        // The trailing < ends the match at the end of the row's text, so PIPE is not found inside
        // codes that begin with it.
        browser.toggleRow("selectcommodgrp_table", "PIPE<");
        browser.event("click", "selectcommodgrp_ok-pb", "");
        // Opening row 0, the newly added group, is what limits the next dialog to that group's
        // codes.
        browser.event("toggledetailstate", "commoditygroup[R:0]", "0");
        browser.event("click", "commodity_select-pb", "");
        browser.toggleRow("selectcommodities_table", "PIPESTL<");
        browser.event("click", "selectcommodities_ok-pb", "");
        browser.event("click", "toolbar_save-pb", "");
        // Exactly one row each: the group with no group of its own, and the code under the group.
        assertEquals(1, mboSet("COMPCOMMODITY", "company = 'ACME' and commodity = 'PIPE' and commoditygroup is null").count());
        assertEquals(1, mboSet("COMPCOMMODITY", "company = 'ACME' and commodity = 'PIPESTL' and commoditygroup = 'PIPE'").count());
    }
}
