/*
 * Tests how a service receipt reacts as ponum and polinenum are set on it. It checks the PO's
 * status and whether the PO exists, copies the PO's currency, exchange rate and site, and fills
 * quantity and costs from what earlier receipts of the line left. The static helpers seed PO,
 * POLINE, SERVRECTRANS and EXCHANGE rows and save each one at once, so the receipt under test
 * reads them as stored data. receipt() makes the unsaved receipt that each test changes field by
 * field. Two tests post bulletin-board flags that the receipt reads: PO.NOCHECKPOCLOSE is removed
 * in a finally block, and po.ALLOWOVERREC is expected to be gone after one use.
 */
package psdi.app.labor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.GregorianCalendar;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;

public class ServRecTransPOTest
{
    /**
     * Adds and saves one PO header at MAINSITE/MAINORG with the given status and currency; the
     * receipt's ponum check is tested against that status.
     */
    private static void po(String ponum, String status, String currency) throws Exception
    {
        MboSetRemote pos = MboTestSupport.getMboSet("PO");
        MboRemote po = pos.add();
        po.setValue("ponum", ponum);
        po.setValue("status", status);
        po.setValue("siteid", "MAINSITE");
        po.setValue("orgid", "MAINORG");
        po.setValue("currencycode", currency);
        pos.save();
    }

    /**
     * Adds and saves one PO line. unitcost is derived as lineCost / orderQty, so 200 over 10 gives
     * 20, and orderQty of zero would divide by zero. refwo is "LBWO" plus the line number, which
     * the receipt later shows as its wonum.
     */
    private static void line(String ponum, int lineNum, String lineType, Integer parentLine, double orderQty, double lineCost) throws Exception
    {
        MboSetRemote lines = MboTestSupport.getMboSet("POLINE");
        MboRemote line = lines.add();
        line.setValue("ponum", ponum);
        line.setValue("polinenum", lineNum);
        line.setValue("linetype", lineType);
        // Set only when a parent is given; null leaves the line at the top level of the PO.
        if (parentLine != null)
            line.setValue("parentlinenum", parentLine.intValue());
        line.setValue("siteid", "MAINSITE");
        line.setValue("tositeid", "MAINSITE");
        line.setValue("orderqty", orderQty);
        line.setValue("linecost", lineCost);
        line.setValue("unitcost", lineCost / orderQty);
        line.setValue("refwo", "LBWO" + lineNum);
        lines.save();
    }

    /**
     * Saves an earlier receipt against a line, so the receipt under test counts this quantity and
     * cost as already received. Every field is set with the flag 11L.
     */
    private static void received(String ponum, int lineNum, double qty, double cost) throws Exception
    {
        MboSetRemote receipts = MboTestSupport.getMboSet("SERVRECTRANS");
        MboRemote r = receipts.add();
        r.setValue("ponum", ponum, 11L);
        r.setValue("polinenum", lineNum, 11L);
        r.setValue("positeid", "MAINSITE", 11L);
        r.setValue("quantity", qty, 11L);
        r.setValue("currencylinecost", cost, 11L);
        receipts.save();
    }

    /**
     * Left unsaved, so each test can read the values the receipt derives as its fields are set;
     * only site and org are filled here.
     */
    private static MboRemote receipt() throws Exception
    {
        MboRemote receipt = MboTestSupport.getMboSet("SERVRECTRANS").add();
        receipt.setValue("siteid", "MAINSITE");
        receipt.setValue("orgid", "MAINORG");
        return receipt;
    }

    private static void rate(String from, String to, double rate) throws Exception
    {
        MboSetRemote rates = MboTestSupport.getMboSet("EXCHANGE");
        MboRemote r = rates.add();
        r.setValue("currencycode", from);
        r.setValue("currencycodeto", to);
        r.setValue("orgid", "MAINORG");
        r.setValue("exchangerate", rate);
        // A fixed past active date makes the rate apply on whatever day the test runs.
        r.setValue("activedate", new GregorianCalendar(2000, 0, 1).getTime());
        rates.save();
    }

    /**
     * Only an approved or in-progress PO is received, unless PO.NOCHECKPOCLOSE is posted; the
     * receipt takes the PO's currency and today's rate to the base currency.
     */
    @Test
    public void poNumberChecksTheStatusAndTakesTheRate() throws Exception
    {
        po("LBPO1", "APPR", "EUR");
        po("LBPO2", "WAPPR", "EUR");
        rate("EUR", "USD", 1.5);
        MboRemote receipt = receipt();
        try
        {
            // LBPO2 is WAPPR, which is neither approved nor in progress, so the set is refused
            // with NotAPPROrINPRG.
            receipt.setValue("ponum", "LBPO2");
            fail();
        }
        catch (MXApplicationException e)
        {
            assertEquals("NotAPPROrINPRG", e.getErrorKey());
        }
        // Posted with a null user, this flag lets the WAPPR PO through, but a PO number that does
        // not exist is still refused with invalidpo.
        MXServer.getBulletinBoard().post("PO.NOCHECKPOCLOSE", null);
        try
        {
            receipt.setValue("ponum", "LBPO2");
            assertEquals("LBPO2", receipt.getString("ponum"));
            try
            {
                receipt.setValue("ponum", "LBNOPO");
                fail();
            }
            catch (MXApplicationException e)
            {
                assertEquals("invalidpo", e.getErrorKey());
            }
        }
        finally
        {
            // Removed in finally so a failed assertion cannot leave the status check switched off
            // for later tests.
            MXServer.getBulletinBoard().remove("PO.NOCHECKPOCLOSE", null);
        }
        // LBPO1 is APPR, so it is accepted and the EUR-to-USD rate of 1.5 saved above becomes the
        // receipt's exchange rate.
        receipt.setValue("ponum", "LBPO1");
        assertEquals("EUR", receipt.getString("currencycode"));
        assertEquals(1.5, receipt.getDouble("exchangerate"), 0.0001);
        assertEquals("MAINSITE", receipt.getString("positeid"));
    }

    /**
     * A service line is received for what its other receipts left, in both currencies, with
     * child receipts for the lines that belong to it; clearing the line deletes them. A
     * material line is refused.
     */
    @Test
    public void poLineReceivesTheRemainderWithChildReceipts() throws Exception
    {
        po("LBPO3", "INPRG", "SEK");
        line("LBPO3", 1, "SERVICE", null, 10, 200);
        line("LBPO3", 2, "MATERIAL", 1, 3, 30);
        line("LBPO3", 3, "SERVICE", 1, 1, 50);
        line("LBPO3", 4, "MATERIAL", null, 5, 50);
        // 4 of the 10 are already received for 80, which leaves 6 for 120.
        received("LBPO3", 1, 4, 80);
        rate("SEK", "USD", 0.5);
        MboRemote receipt = receipt();
        receipt.setValue("ponum", "LBPO3");
        assertEquals(0.5, receipt.getDouble("exchangerate"), 0.0001);
        try
        {
            receipt.setValue("polinenum", 4);
            fail();
        }
        catch (MXApplicationException e)
        {
            assertEquals("receiveonlyservice", e.getErrorKey());
        }
        receipt.setValue("polinenum", 1);
        // Remainder traced: qty 10 - 4 = 6; currency cost 200 - 80 = 120; base cost 120 × 0.5 =
        // 60; unit cost 120 / 6 = 20.
        assertEquals(6.0, receipt.getDouble("qtytoreceive"), 0.001);
        assertEquals(120.0, receipt.getDouble("currencylinecost"), 0.001);
        assertEquals(60.0, receipt.getDouble("linecost"), 0.001);
        assertEquals(20.0, receipt.getDouble("currencyunitcost"), 0.001);
        assertEquals("COMP", receipt.getString("status"));
        // wonum comes from the line's refwo, and once the line is set gldebitacct can no longer be
        // edited.
        assertEquals("LBWO1", receipt.getString("wonum"));
        assertTrue(((ServRecTrans)receipt).getMboValue("gldebitacct").isReadOnly());
        MboSetRemote services = receipt.getMboSet("CHILDSERVREC");
        MboSetRemote materials = receipt.getMboSet("CHILDMATREC");
        assertEquals(1, services.count(MboSet.COUNT_AFTERSAVE));
        assertEquals(50.0, services.getMbo(0).getDouble("currencylinecost"), 0.001);
        assertEquals(1, materials.count(MboSet.COUNT_AFTERSAVE));
        assertEquals(3.0, materials.getMbo(0).getDouble("quantity"), 0.001);

        // Clearing the line removes both sets of child receipts it had created.
        receipt.setValueNull("polinenum");
        assertEquals(0, services.count(MboSet.COUNT_AFTERSAVE));
        assertEquals(0, materials.count(MboSet.COUNT_AFTERSAVE));
    }

    /**
     * With over-receipt posted for the user, a line already received beyond its order offers
     * nothing more to receive, and the posting is used up.
     */
    @Test
    public void overReceiptOffersNothingMore() throws Exception
    {
        po("LBPO4", "APPR", "USD");
        line("LBPO4", 1, "SERVICE", null, 2, 20);
        // 3 were already received against an order of 2, for 30 against 20.
        received("LBPO4", 1, 3, 30);
        MboRemote receipt = receipt();
        receipt.setValue("ponum", "LBPO4");
        // Posted under this receipt's user info, so the receipt can find the flag for its own
        // user.
        MXServer.getBulletinBoard().post("po.ALLOWOVERREC", receipt.getUserInfo());
        receipt.setValue("polinenum", 1);
        // Quantity stops at 0, but the currency cost is not clamped: 20 - 30 = -10.
        assertEquals(0.0, receipt.getDouble("qtytoreceive"), 0.001);
        assertEquals(-10.0, receipt.getDouble("currencylinecost"), 0.001);
        // With over-receipt allowed, the quantity field stays editable.
        assertFalse(((ServRecTrans)receipt).getMboValue("qtytoreceive").isReadOnly());
        // The flag is gone after one line was set, so one posting covers one receipt.
        assertFalse(MXServer.getBulletinBoard().isPosted("po.ALLOWOVERREC", receipt.getUserInfo()));
    }
}
