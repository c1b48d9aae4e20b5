/*
 * Exercises the item master application in a WebClientBrowser session and checks results either in
 * the returned page markup or in ITEM rows read through mboSet. The open helper signs in, loads
 * the application, asserts that OLDGASKET is missing from the unfiltered list, filters by item
 * number and selects the record. Every test that uses open therefore also checks that this item is
 * hidden by default. The other tests drive toolbar buttons and dialogs and expect either a
 * dialog's close button or a refusal message in the page.
 */
package psdi.webclient.beans.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The item master through the browser: its list without obsolete items, a new item of the ITEM
 * type, a kit added to a storeroom, and the actions its rules refuse.
 */
public class ItemBeansTest
{
    /**
     * JUnit 4 makes a new instance for each test method, so each test gets its own session.
     */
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

    /** Signs in, opens the item master and the record of the item. */
    private String open(String itemnum) throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        String list = browser.event("loadapp", "", "item");
        // Checked on the list as first loaded; obsoleteItemKeepsItsStatus reaches OLDGASKET only
        // by filtering on its status.
        assertFalse(list, list.contains(">OLDGASKET<"));
        // Typing the number in the list's filter field and applying filterrows narrows the list so
        // the link searched for below is present.
        browser.event("setvalue", "results_showlist_itemnum_-2-textbox", itemnum);
        browser.event("filterrows", "results_showlist", "");
        String row = browser.find("value=\"(\\d+)\"><button type=\"submit\" class=\"link\">" + itemnum + "<");
        return browser.event("selectrecord", "results_showlist[R:" + row + "]", row);
    }

    @Test
    public void newItemIsSavedAsAnItem() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "item");
        browser.event("click", "toolbar_insert-pb", "");
        browser.event("setvalue", "main_itemnum-textbox", "NUT10");
        browser.event("setvalue", "main_itemsetid-textbox", "SET1");
        browser.event("setvalue", "main_description-textbox", "Hex nut M10");
        browser.event("click", "toolbar_save-pb", "");
        // The item type is never typed in the form; saving must give the new item the type ITEM.
        assertEquals("ITEM", mboSet("ITEM", "itemnum = 'NUT10'").getMbo(0).getString("itemtype"));
    }

    @Test
    public void kitWithComponentsOpensItsStorerooms() throws Exception
    {
        open("KIT-PUMP");
        String page = browser.event("click", "toolbar_additems-pb", "");
        // The dialog opened (its close button is in the page) and no component refusal appeared.
        assertTrue(page, page.contains("additems_close-pb"));
        assertFalse(page, page.contains("has no components"));
    }

    @Test
    public void kitWithoutComponentsIsRefused() throws Exception
    {
        open("KIT-EMPTY");
        String page = browser.event("click", "toolbar_additems-pb", "");
        assertTrue(page, page.contains("Kit KIT-EMPTY has no components: it cannot be added to a storeroom."));
    }

    @Test
    public void unsavedItemCannotOpenItsOrganizations() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "item");
        browser.event("click", "toolbar_insert-pb", "");
        // Asked for right after insert, before any save, so the record is still new and must be
        // refused.
        String page = browser.event("click", "toolbar_itemorg-pb", "");
        assertTrue(page, page.contains("Save the new record before you go on."));
    }

    @Test
    public void obsoleteItemKeepsItsStatus() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "item");
        // OLDGASKET is absent from the default list, so the list is filtered on OBSOLETE to reach
        // it.
        browser.event("setvalue", "results_showlist_status_-2-textbox", "OBSOLETE");
        browser.event("filterrows", "results_showlist", "");
        String row = browser.find("value=\"(\\d+)\"><button type=\"submit\" class=\"link\">OLDGASKET<");
        browser.event("selectrecord", "results_showlist[R:" + row + "]", row);
        String page = browser.event("click", "toolbar_status-pb", "");
        assertTrue(page, page.contains("The status of an obsolete item cannot be changed."));
    }
}
