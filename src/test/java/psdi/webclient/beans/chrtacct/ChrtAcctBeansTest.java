/*
 * Drives the chart of accounts application through a simulated browser against a shared server. An
 * organization's record is opened from the list, GL accounts are added on its tab and saved, and
 * the stored rows are read back through mboSet. A third test grants group FINCLERKS only the READ
 * option on CHRTACCT and expects that user's save to be refused.
 */
package psdi.webclient.beans.chrtacct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The chart of accounts through the page: a GL account added under an organization takes the
 * organization, and the GL component values are read by name.
 */
public class ChrtAcctBeansTest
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
     * Signs in as maxadmin, loads chrtacct and returns the page shown once the organization is
     * selected.
     */
    private String openOrganization(String orgid) throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "chrtacct");
        return browser.selectFromList(orgid);
    }

    @Test
    public void glAccountAddedUnderOrganizationTakesItsOrganization() throws Exception
    {
        // The existing account 6000-100 on the page shows the organization's accounts are listed
        // before a new row is added.
        assertTrue(openOrganization("MAINORG").contains("6000-100"));
        browser.event("click", "main_glaccounts_new-pb", "");
        browser.event("setvalue", "main_glaccounts_glaccountfield-textbox", "6000-200");
        browser.event("click", "toolbar_save-pb", "");
        MboSetRemote accounts = mboSet("CHARTOFACCOUNTS", "glaccount = '6000-200'");
        assertEquals(1, accounts.count());
        // The account is entered without an organization, so orgid must come from the organization
        // it was added under.
        assertEquals("MAINORG", accounts.getMbo(0).getString("orgid"));
    }

    @Test
    public void glComponentValuesAreReadByTheirObjectName() throws Exception
    {
        // The component values are read through the GLCOMPONENTS object directly and compared with
        // the page's cells.
        MboSetRemote values = mboSet("GLCOMPONENTS", "compvalue = '6000'");
        String page = openOrganization("MAINORG");
        assertTrue(values.count() > 0);
        // The value is wrapped in > and < so it must stand as a whole cell's text, not as part of
        // a longer account such as 6000-100.
        assertTrue(page.contains(">" + values.getMbo(0).getString("compvalue") + "<"));
    }

    @Test
    public void aUserWithoutTheSaveOptionIsRefusedTheSave() throws Exception
    {
        // The 1=0 where clause gives an empty set used only to add the grant row.
        MboSetRemote grants = mboSet("APPLICATIONAUTH", "1=0");
        MboRemote read = grants.add();
        read.setValue("groupname", "FINCLERKS");
        read.setValue("app", "CHRTACCT");
        // Only READ is granted, so the application opens and the row can be edited but SAVE is not
        // allowed.
        read.setValue("optionname", "READ");
        grants.save();
        browser.signIn("finclerk", "finclerk");
        browser.event("loadapp", "", "chrtacct");
        browser.selectFromList("MAINORG");
        browser.event("click", "main_glaccounts_new-pb", "");
        browser.event("setvalue", "main_glaccounts_glaccountfield-textbox", "6000-300");
        // The refusal message must appear on the page returned by the save click.
        assertTrue(browser.event("click", "toolbar_save-pb", "").contains("You are not authorized to take this action."));
        // Nothing was written: account 6000-300 must not exist after the refused save.
        assertEquals(0, mboSet("CHARTOFACCOUNTS", "glaccount = '6000-300'").count());
    }
}
