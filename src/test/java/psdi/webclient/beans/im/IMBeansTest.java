/*
 * Drives the integration-module application through a simulated browser session, then checks the
 * database through the server's object sets. The first test picks the Restart LMO in the selection
 * dialog of module SWDEPLOY, saves, and reads the new association row back. The second test asks
 * the OMP service for the LMOs not yet associated with the module and checks that none of them is
 * already offered. The server is started once before the tests and stopped after them, and each
 * test signs in on its own browser instance.
 */
package psdi.webclient.beans.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.iface.omp.OmpService;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * Integration modules: the LMOs selected in the dialog (LmoOmpSelectBean) are added to the
 * module on its product; the dialog offers only the LMOs that the module does not offer yet.
 */
public class IMBeansTest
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
     * Returns an unfetched set of IMLMOOMP rows for module SWDEPLOY; the caller's text is appended
     * to the where clause as it stands, so it must be empty or begin with " and ".
     */
    static MboSetRemote offered(String where) throws Exception
    {
        MboSetRemote set = MXServer.getMXServer().getMboSet("IMLMOOMP", MXServer.getMXServer().getSystemUserInfo());
        set.setWhere("imname = 'SWDEPLOY'" + where);
        return set;
    }

    @Test
    public void selectedLMOIsAddedToTheModule() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("changeapp", "x", "im");
        browser.event("selectrecord", "results_showlist[R:0]", "0");
        browser.event("click", "imlmo_select-pb", "");
        // Deploy is offered already: the dialog lists Restart and Undeploy
        assertNull(browser.find("selectlmos_table\\[R:\\d+\\]\"><input type=\"hidden\" name=\"value\" value=\"\\d+\"><button type=\"submit\" class=\"link\">(Deploy)<"));
        // The regex group captures the row index of the Restart link; that index then serves both
        // in the control id and as the event value.
        String row = browser.find("selectlmos_table\\[R:(\\d+)\\]\"><input type=\"hidden\" name=\"value\" value=\"\\d+\"><button type=\"submit\" class=\"link\">Restart<");
        browser.event("toggleselectrow", "selectlmos_table[R:" + row + "]", row);
        browser.event("click", "selectlmos_ok-pb", "");
        browser.event("click", "toolbar_save-pb", "");
        // Reading the row after the save shows that the dialog's selection reached the database
        // and not only the page.
        MboRemote added = offered(" and lmoname = 'Restart'").getMbo(0);
        assertEquals("http://example.org/lmo/server", added.getString("lmonamespace"));
        assertEquals("OMP-GUID-1", added.getString("ompguid"));
        assertEquals("SWDEPLOYEP", added.getString("endpointname"));
    }

    @Test
    public void lmosOfferedAreLeftOut() throws Exception
    {
        MboSetRemote modules = MXServer.getMXServer().getMboSet("IMOMP", MXServer.getMXServer().getSystemUserInfo());
        modules.setWhere("imname = 'SWDEPLOY'");
        MboSetRemote lmos = ((OmpService) MXServer.getMXServer().lookup("OMP")).getLMOsNotAssociatedWithIMAndOmp(modules.getMbo(0));
        // The loop ends at the first index where getMbo returns null, that is, one past the last
        // row.
        for (int i = 0; lmos.getMbo(i) != null; i++)
            assertEquals(0, offered(" and lmoname = '" + lmos.getMbo(i).getString("lmoname") + "'").count());
        // three LMOs are known
        assertEquals(3 - offered("").count(), lmos.count());
    }
}
