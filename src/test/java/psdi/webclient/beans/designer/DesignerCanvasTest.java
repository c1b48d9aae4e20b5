/*
 * Drives the application designer against the asset and labor applications and reads results back
 * from the page fields, the canvas headings and the design-mode page. A helper opens the asset
 * application on the canvas, selects a column, and opens the control properties dialog. The tests
 * then edit properties, reselect controls to make the dialog reload from the control, and compare
 * what the page shows. One test changes a label on the shared server and restores it in a finally
 * block. Other tests assume that label is as seeded.
 */
package psdi.webclient.beans.designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The application designer: a control of the asset application, selected on the canvas (its
 * design-mode session), edited in the control properties dialog and its conditional properties
 * dialog (DesignerAppBean, ControlPropertiesBean, ConditionalPropertiesBean).
 */
public class DesignerCanvasTest
{
    // the heading of a list's second column
    private static final String SECOND_HEADING = "<th>.*?</th><th>.*?class=\"link\">([^<]*)</button>";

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

    /** Signed in, the designer's canvas holds the asset application and the column is selected in the open dialog. */
    private static WebClientBrowser designAssetColumn(String controlId) throws Exception
    {
        WebClientBrowser browser = new WebClientBrowser();
        browser.signIn("maxadmin", "maxadmin");
        browser.event("changeapp", "x", "designer");
        // Captures the row index of the ASSET entry in the designer's list of applications.
        String row = browser.find("value=\"(\\d+)\"><button type=\"submit\" class=\"link\">ASSET<");
        browser.event("selectrecord", "results_showlist[R:" + row + "]", row);
        browser.event("selectcontrol", "designer_canvas", controlId);
        // The properties dialog must be open for the field reads and setvalue events of the
        // callers.
        browser.event("controlproperties", "toolbar_controlproperties", "");
        return browser;
    }

    @Test
    public void editedLabelIsKeptAndTheCanvasShowsIt() throws Exception
    {
        WebClientBrowser browser = designAssetColumn("results_showlist_description");
        assertEquals("Description", browser.field("controlproperties_label-textbox"));
        // The session id is read from the hidden input so the design-mode page can later be
        // fetched for this same design session.
        String uisessionid = browser.find("name=\"uisessionid\" value=\"([^\"]*)\"");
        browser.event("setvalue", "controlproperties_label-textbox", "Asset Text");
        try
        {
            // selecting another control and this one again reads the property back from the control
            browser.event("selectcontrol", "designer_canvas", "results_showlist_siteid");
            browser.event("selectcontrol", "designer_canvas", "results_showlist_description");
            assertEquals("Asset Text", browser.field("controlproperties_label-textbox"));

            // The design-mode page renders the canvas of this session, whose second column heading
            // must now carry the edited label.
            browser.get("/ui/maximo.jsp?designmode=true&uisessionid=" + uisessionid);
            assertEquals("Asset Text", browser.find(SECOND_HEADING));

            // the label is the asset application's: a column of the same id in Locations keeps its own
            WebClientBrowser other = new WebClientBrowser();
            other.signIn("maxadmin", "maxadmin");
            other.event("changeapp", "x", "location");
            assertEquals("Description", other.find(SECOND_HEADING));
        }
        finally
        {
            // The label stays on the shared server after the test, so it is set back even when an
            // assertion fails; later tests then see Description again.
            browser.event("setvalue", "controlproperties_label-textbox", "Description");
        }
    }

    @Test
    public void controlIdIsReadOnlyAndAnUnknownControlIsRefused() throws Exception
    {
        WebClientBrowser browser = designAssetColumn("results_showlist_siteid");
        browser.event("setvalue", "controlproperties_id-textbox", "other_id");
        // Writing to the id field is answered with a field error that mentions read-only, rather
        // than a renamed control.
        assertTrue(browser.find("(<span class=\"fielderror\">[^<]*)").contains("read-only"));
        browser.event("selectcontrol", "designer_canvas", "nosuch");
        // Selecting an id that is not on the canvas yields this message in the page.
        assertEquals("The canvas has no control nosuch.", browser.find("<p class=\"message\">([^<]*)<"));
    }

    @Test
    public void conditionalPropertiesGiveTheControlItsSignatureOptionAtOkOnly() throws Exception
    {
        WebClientBrowser browser = designAssetColumn("results_showlist_siteid");
        browser.event("click", "controlproperties_conditional-pb", "");
        // Once READ is entered, the returned page lists MAXADMIN as a link.
        String page = browser.event("setvalue", "conditionalproperties_sigoption-textbox", "READ");
        assertTrue(page.contains("class=\"link\">MAXADMIN</button>"));
        // OK commits READ to the control.
        browser.event("click", "conditionalproperties_ok-pb", "");

        browser.event("click", "controlproperties_conditional-pb", "");
        browser.event("setvalue", "conditionalproperties_sigoption-textbox", "INSERT");
        // INSERT is entered and then dropped with Cancel.
        browser.event("click", "conditionalproperties_cancel-pb", "");
        browser.event("selectcontrol", "designer_canvas", "results_showlist_description");
        browser.event("selectcontrol", "designer_canvas", "results_showlist_siteid");
        // Reselecting reloads the dialog from the control, so finding READ here shows that the
        // cancel discarded INSERT.
        assertEquals("READ", browser.find("<label>Signature Option <input type=\"text\" name=\"value\" value=\"([^\"]*)\""));
    }

    @Test
    public void designModePageShowsTheCanvasAsItIs() throws Exception
    {
        WebClientBrowser browser = new WebClientBrowser();
        browser.signIn("maxadmin", "maxadmin");
        browser.event("changeapp", "x", "designer");
        // Captures the row index of LABOR in the designer's list of applications.
        String row = browser.find("value=\"(\\d+)\"><button type=\"submit\" class=\"link\">LABOR<");
        browser.event("selectrecord", "results_showlist[R:" + row + "]", row);
        String uisessionid = browser.find("name=\"uisessionid\" value=\"([^\"]*)\"");
        // The design-mode page of this session must show the labor application's Labor heading.
        assertTrue(browser.get("/ui/maximo.jsp?designmode=true&uisessionid=" + uisessionid).contains(">Labor</button>"));
        // A column id of the loaded labor application must be found on the canvas, unlike the
        // unknown id in the other test.
        assertFalse(browser.event("selectcontrol", "designer_canvas", "results_showlist_laborcode").contains("The canvas has no control"));
    }
}
