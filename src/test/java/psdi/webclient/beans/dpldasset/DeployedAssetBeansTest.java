/*
 * Drives the deployed assets application. A node is opened and its promote dialog filled, and then
 * the summary message on the page and the ASSET and RECONLINK rows are checked. One promotion
 * succeeds, and its rows are deleted afterwards. Others are refused for a missing site or
 * classification, or for no selected node. The last test deletes a node only after the
 * confirmation is answered yes. The server is shared by the class.
 */
package psdi.webclient.beans.dpldasset;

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
 * The deployed assets through the browser: a node promoted to a linked asset with the values of
 * the promote dialog, and the promotions refused.
 */
public class DeployedAssetBeansTest
{
    /**
     * Not final: promoteDialog and listPromotionNeedsSelectedNodes each replace it with a newly
     * signed-in browser.
     */
    private WebClientBrowser browser;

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

    /** Opens the deployed assets, the node and its promote dialog. */
    private String promoteDialog(String nodeid) throws Exception
    {
        browser = new WebClientBrowser();
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "dpldasset");
        // Captures the row index of the node id in the list.
        String row = browser.find("value=\"(\\d+)\"><button type=\"submit\" class=\"link\">" + nodeid + "<");
        browser.event("selectrecord", "results_showlist[R:" + row + "]", row);
        // The caller gets the page holding the promote dialog.
        return browser.event("click", "toolbar_promote-pb", "");
    }

    @Test
    public void nodeIsPromotedToALinkedAsset() throws Exception
    {
        try
        {
            promoteDialog("9601");
            browser.event("setvalue", "promote_siteid-textbox", "MAINSITE");
            browser.event("setvalue", "promote_status-textbox", "OPERATING");
            browser.event("setvalue", "promote_classstructureid-textbox", "PRMCLASS");
            String page = browser.event("click", "promote_ok-pb", "");
            // The summary must count exactly one node promoted and none skipped or failed.
            assertTrue(page, page.contains("1 node(s) promoted, 0 already promoted, 0 already linked to an asset, 0 not promoted."));
            // The new asset is found by its tloamhash, and its serial number must come from the
            // node.
            MboRemote asset = mboSet("ASSET", "tloamhash = 'H9601'").getMbo(0);
            assertEquals("SN9601", asset.getString("serialnum"));
            // RECONLINK must tie node 9601 to the very asset just created.
            assertEquals(asset.getLong("assetid"), mboSet("RECONLINK", "nodeid = 9601").getMbo(0).getLong("assetid"));
        }
        finally
        {
            // the other tests of the web client read the assets as the seed data has them
            for (String[] made : new String[][] {{"RECONLINK", "nodeid = 9601"},
                {"ASSETTRANS", "assetid in (select assetid from asset where tloamhash = 'H9601')"}, {"ASSET", "tloamhash = 'H9601'"}})
            {
                // Sets are deleted in the array order, so the link and the transactions that name
                // the asset go before the asset row; each set is saved on its own.
                MboSetRemote set = mboSet(made[0], made[1]);
                set.deleteAll();
                set.save();
            }
        }
    }

    @Test
    public void promotionWithoutSiteIsRefused() throws Exception
    {
        promoteDialog("9602");
        // the site of the stored defaults taken away
        browser.event("setvalue", "promote_siteid-textbox", "");
        String page = browser.event("click", "promote_ok-pb", "");
        assertTrue(page, page.contains("Node switch01 cannot be promoted: the promotion has no site."));
        // Both tests on node 9602 are refused, so each finds the node without a link whatever the
        // order.
        assertTrue(mboSet("RECONLINK", "nodeid = 9602").isEmpty());
    }

    @Test
    public void promotionWithoutClassificationSaysWhy() throws Exception
    {
        promoteDialog("9602");
        browser.event("setvalue", "promote_siteid-textbox", "MAINSITE");
        browser.event("setvalue", "promote_classstructureid-textbox", "");
        String page = browser.event("click", "promote_ok-pb", "");
        // The refusal for a missing classification is reported inside a was-not-promoted message.
        assertTrue(page, page.contains("Node switch01 was not promoted: Node switch01 cannot be promoted: the promotion has no classification."));
        assertTrue(mboSet("RECONLINK", "nodeid = 9602").isEmpty());
    }

    @Test
    public void listPromotionNeedsSelectedNodes() throws Exception
    {
        // No record is selected before promote, so the toolbar acts on the list view.
        browser = new WebClientBrowser();
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "dpldasset");
        String page = browser.event("click", "toolbar_promote-pb", "");
        assertTrue(page, page.contains("Select at least one row."));
    }

    @Test
    public void nodeIsDeletedOnceTheUserAgrees() throws Exception
    {
        promoteDialog("9603");
        // The promote dialog is closed before delete is clicked.
        browser.event("click", "promote_cancel-pb", "");
        String page = browser.event("click", "toolbar_delete-pb", "");
        assertTrue(page, page.contains("The deployed assets under the records to delete are deleted with them. Continue?"));
        // The node is still present while the question is open, so the prompt alone deletes
        // nothing.
        assertEquals(1, mboSet("DEPLOYEDASSET", "nodeid = 9603").count());
        page = browser.event("click", "msgbox_yes-pb", "");
        assertTrue(page, page.contains("The record was deleted."));
        assertTrue(mboSet("DEPLOYEDASSET", "nodeid = 9603").isEmpty());
    }
}
