/*
 * Drives the invoices application: openInvoice signs in, loads it, and picks an invoice through
 * selectFromList. On IV900 a new line is added and saved, which adds one INVOICECOST row for it.
 * IV901 refuses both cost distribution and the copy of PO lines, each with a message about its
 * status. The vendor of IV901 is read back after the refused copy.
 */
package psdi.webclient.beans.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.webclient.system.controller.WebClientBrowser;

/**
 * Invoices through the page: a line added with its cost distribution, the costs of a line
 * distribution refused, and the invoice status that refuses both distribution and copy.
 */
public class InvoiceBeansTest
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

    private void openInvoice(String invoicenum) throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "invoice");
        browser.selectFromList(invoicenum);
    }

    @Test
    public void newLineIsAddedWithItsCostDistribution() throws Exception
    {
        openInvoice("IV900");
        browser.event("click", "main_lines_new-pb", "");
        browser.event("setvalue", "main_lines_descriptionfield-textbox", "Gaskets");
        browser.event("setvalue", "main_lines_linecostfield-textbox", "30");
        browser.event("click", "toolbar_save-pb", "");
        // The new line gets number 2, so IV900 held one line before; the cost row is then found by
        // that line number.
        assertEquals(2, mboSet("INVOICELINE", "invoicenum = 'IV900' and description = 'Gaskets'").getMbo(0).getInt("invoicelinenum"));
        assertEquals(1, mboSet("INVOICECOST", "invoicenum = 'IV900' and invoicelinenum = 2").count());
    }

    @Test
    public void approvedInvoiceRefusesDistribution() throws Exception
    {
        openInvoice("IV901");
        // The first line of IV901 is selected, since the distribution button works on the selected
        // line.
        browser.event("selectrecord", "main_lines[R:0]", "0");
        assertTrue(browser.event("click", "main_lines_distcosts-pb", "").contains("costs are distributed only while it is entered"));
    }

    @Test
    public void approvedInvoiceRefusesCopyAndKeepsItsVendor() throws Exception
    {
        openInvoice("IV901");
        assertTrue(browser.event("click", "main_lines_copypoline-pb", "").contains("lines are copied only while it is entered"));
        // The refused copy leaves the invoice's vendor as ACME.
        assertEquals("ACME", mboSet("INVOICE", "invoicenum = 'IV901'").getMbo(0).getString("vendor"));
    }
}
