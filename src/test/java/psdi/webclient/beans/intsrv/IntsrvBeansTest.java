/*
 * Opens the integration-control dialog of the enterprise services application in a browser
 * session, then checks the MAXIFACECONTROL rows after OK or Cancel. Each control type has its own
 * add button and detail dialog (boolean, value, cross-reference), and the dialog's field ids carry
 * that type's prefix. OK in a detail dialog only returns to the controls dialog: the row reaches
 * the database on that dialog's OK, and its Cancel drops what was added. A boolean control whose
 * default is neither 0 nor 1 is refused on that final OK, with a message.
 */
package psdi.webclient.beans.intsrv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The integration controls of the enterprise services (IfaceControlDialogBean): a control added
 * with its type, its properties opened in the dialog of its type, a control added and cancelled,
 * and the rule of a boolean control's value.
 */
public class IntsrvBeansTest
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
     * Returns an unfetched set of control rows by name; callers read it through count or getMbo.
     */
    static MboSetRemote controls(String name) throws Exception
    {
        MboSetRemote set = MXServer.getMXServer().getMboSet("MAXIFACECONTROL", MXServer.getMXServer().getSystemUserInfo());
        set.setWhere("ifacecontrol = '" + name + "'");
        return set;
    }

    private String openControls() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("changeapp", "x", "intsrv");
        return browser.event("click", "toolbar_ifacecontrol-pb", "");
    }

    @Test
    public void booleanControlIsAddedThroughItsDetails() throws Exception
    {
        openControls();
        browser.event("click", "ifacecontrol_addbool-pb", "");
        // A new boolean control shows 0 as its default before anything is typed.
        assertEquals("0", browser.field("booleandetail_defaultvalue-textbox"));
        browser.event("setvalue", "booleandetail_ifacecontrol-textbox", "SENDPO");
        browser.event("setvalue", "booleandetail_defaultvalue-textbox", "1");
        browser.event("click", "booleandetail_ok-pb", "");
        browser.event("click", "ifacecontrol_ok-pb", "");
        MboSetRemote set = controls("SENDPO");
        // The add button of the boolean type sets controltype to BOOLEAN, without the test
        // choosing it.
        assertEquals("BOOLEAN", set.getMbo(0).getString("controltype"));
        assertEquals("1", set.getMbo(0).getString("defaultvalue"));
    }

    @Test
    public void propertiesOpenTheDialogOfTheControlType() throws Exception
    {
        openControls();
        String row = browser.find("ifacecontrol_table\\[R:(\\d+)\\]\"><input type=\"hidden\" name=\"value\" value=\"\\d+\"><button type=\"submit\" class=\"link\">ORGXREF<");
        // the type shows as XREF, whose internal value CROSSREFERENCE names the dialog
        browser.event("properties", "ifacecontrol_table[R:" + row + "]", row);
        // The control's name in the cross-reference detail dialog shows that the properties event
        // opened that dialog with the selected row.
        assertEquals("ORGXREF", browser.field("crossreferencedetail_ifacecontrol-textbox"));
    }

    @Test
    public void controlAddedAndCancelledIsNotKept() throws Exception
    {
        openControls();
        browser.event("click", "ifacecontrol_addval-pb", "");
        browser.event("setvalue", "valuedetail_ifacecontrol-textbox", "DROPPED");
        browser.event("click", "valuedetail_ok-pb", "");
        browser.event("click", "ifacecontrol_cancel-pb", "");
        assertEquals(0, controls("DROPPED").count());
        // the dialog opened again and saved keeps nothing of the control
        browser.event("click", "toolbar_ifacecontrol-pb", "");
        browser.event("click", "ifacecontrol_ok-pb", "");
        assertEquals(0, controls("DROPPED").count());
    }

    @Test
    public void booleanControlOtherThanNoughtOrOneIsRefused() throws Exception
    {
        openControls();
        browser.event("click", "ifacecontrol_addbool-pb", "");
        browser.event("setvalue", "booleandetail_ifacecontrol-textbox", "BADBOOL");
        browser.event("setvalue", "booleandetail_defaultvalue-textbox", "2");
        browser.event("click", "booleandetail_ok-pb", "");
        // The refusal comes on the controls dialog's OK rather than on the detail OK, and no row
        // is saved.
        assertTrue(browser.event("click", "ifacecontrol_ok-pb", "").contains("The default value of boolean control BADBOOL must be 0 or 1."));
        assertEquals(0, controls("BADBOOL").count());
    }
}
