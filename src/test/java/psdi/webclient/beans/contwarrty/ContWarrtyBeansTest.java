/*
 * Drives the warranty contract application: assets and locations are picked in their selection
 * dialogs for WR900 and saved, and then CONTRACTASSET is queried for them. WR901 is the canceled
 * contract, where OK in the dialog returns a refusal and no row is written. The server is shared
 * by the class, and each test has its own browser.
 */
package psdi.webclient.beans.contwarrty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The warranty contracts application through the page: the assets and locations that contract
 * WR900 covers, chosen in their dialogs, and the canceled contract that refuses them.
 */
public class ContWarrtyBeansTest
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
     * Each test calls this first, since the selection dialogs add coverage to the record picked
     * here.
     */
    private void open(String record) throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "contwarrty");
        browser.selectFromList(record);
    }

    @Test
    public void selectedAssetsBecomeCovered() throws Exception
    {
        open("WR900");
        browser.event("click", "assocassets_selectassets-pb", "");
        browser.toggleRow("selectwarrantyassets_table", "FAN300<");
        browser.event("click", "selectwarrantyassets_ok-pb", "");
        browser.event("click", "toolbar_save-pb", "");
        assertEquals(1, mboSet("CONTRACTASSET", "contractnum = 'WR900' and assetnum = 'FAN300'").count());
        // a covered asset is offered no more
        String page = browser.event("click", "assocassets_selectassets-pb", "");
        // The page is cut from the dialog's id onward, so FAN300 listed elsewhere on the page as
        // covered is not counted. The presence of PUMP100 shows the dialog lists rows at all.
        assertTrue(page.contains(">PUMP100<") && !page.substring(page.indexOf("id=\"selectwarrantyassets\"")).contains(">FAN300<"));
    }

    @Test
    public void selectedLocationsBecomeCovered() throws Exception
    {
        open("WR900");
        browser.event("click", "assocassets_selectlocations-pb", "");
        browser.toggleRow("selectwarrantylocations_table", "BOILERROOM<");
        browser.event("click", "selectwarrantylocations_ok-pb", "");
        browser.event("click", "toolbar_save-pb", "");
        // A location is stored in the same table as an asset, in its location column instead of
        // assetnum.
        assertEquals(1, mboSet("CONTRACTASSET", "contractnum = 'WR900' and location = 'BOILERROOM'").count());
    }

    @Test
    public void canceledContractCoversNothingNew() throws Exception
    {
        open("WR901");
        browser.event("click", "assocassets_selectassets-pb", "");
        browser.toggleRow("selectwarrantyassets_table", "PUMP100<");
        // No save is clicked: the refusal comes on OK, and the query confirms the contract holds
        // no covered row.
        String page = browser.event("click", "selectwarrantyassets_ok-pb", "");
        assertTrue(page.contains("Contract WR901 is CAN: the action is not allowed."));
        assertEquals(0, mboSet("CONTRACTASSET", "contractnum = 'WR901'").count());
    }
}
