package psdi.app.labor;

import java.rmi.RemoteException;

import psdi.app.po.POLineRemote;
import psdi.app.po.PORemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * A receipt of a service: the work done for a work order, its account and location.
 */
public class ServRecTrans extends Mbo
{
    public ServRecTrans(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    /**
     * The PO line last fetched for the receipt.
     */
    private MboRemote poLine = null;

    /**
     * The receipt's purchase order (relationship PO), or null.
     */
    public PORemote getPO() throws MXException, RemoteException
    {
        // Null where the relationship finds no purchase order.
        return (PORemote)getMboSet("PO").getMbo(0);
    }

    /**
     * The receipt's PO line, as fetched the first time it was asked for.
     */
    public MboRemote getPOLine() throws MXException, RemoteException
    {
        // A found line is kept; a missing one is looked up again on each call. Later changes of
        // ponum or polinenum are not seen here.
        if (poLine == null)
            poLine = getMboSet("POLINE").getMbo(0);
        return poLine;
    }

    /**
     * The PO line of the receipt's present PO and line numbers.
     */
    public MboRemote refetchPOLine() throws MXException, RemoteException
    {
        // Clearing the kept line forces a lookup with the present PO and line numbers.
        poLine = null;
        return getPOLine();
    }

    /**
     * Deletes the service and material receipts that belong to this one.
     */
    public void deleteChildReceipts() throws MXException, RemoteException
    {
        getMboSet("CHILDSERVREC").deleteAll(NOACCESSCHECK);
        getMboSet("CHILDMATREC").deleteAll(NOACCESSCHECK);
    }

    /**
     * Makes a child receipt for each PO line that belongs to the received line (its
     * PARENTLINENUM): a service receipt for a service line, a material receipt for any other,
     * each for the line's whole order. Children made before are deleted first.
     */
    public void createChildMatServLines() throws MXException, RemoteException
    {
        // Deleting first keeps a second call from making a second set of children.
        deleteChildReceipts();
        MboSetRemote childLines = getMboSet("CHILDPOLINES");
        MboRemote line;
        for (int i = 0; (line = childLines.getMbo(i)) != null; i++)
        {
            MboRemote child;
            // Every child PO line must be a POLineRemote, or the cast throws ClassCastException.
            if (((POLineRemote)line).isServiceType())
            {
                child = getMboSet("CHILDSERVREC").add(NOACCESSCHECK);
                child.setValue("positeid", getString("positeid"), 11L);
                child.setValue("issuetype", getString("issuetype"), 11L);
                child.setValue("qtytoreceive", line.getDouble("orderqty"), 11L);
                child.setValue("currencylinecost", line.getDouble("linecost"), 11L);
            }
            else
            {
                child = getMboSet("CHILDMATREC").add(NOACCESSCHECK);
                child.setValue("itemnum", line.getString("itemnum"), 11L);
                child.setValue("quantity", line.getDouble("orderqty"), 11L);
            }
            child.setValue("ponum", getString("ponum"), 11L);
            child.setValue("polinenum", line.getInt("polinenum"), 11L);
            child.setValue("siteid", line.getString("tositeid"), 11L);
            // belongsto ties the child to this receipt; getOtherReceipts leaves out rows where it
            // is set.
            child.setValue("belongsto", getLong("servrectransid"), 11L);
        }
    }

    /**
     * Takes the charge details of the PO line: work order, location, asset and debit account.
     */
    public void receiptDetails() throws MXException, RemoteException
    {
        MboRemote line = getPOLine();
        // Paired by index: wonum takes the line's refwo, the others a field of the same name; both
        // arrays must keep the same length and order.
        String[] attributes = {"wonum", "location", "assetnum", "gldebitacct"};
        String[] lineAttributes = {"refwo", "location", "assetnum", "gldebitacct"};
        for (int i = 0; i < attributes.length; i++)
            setValue(attributes[i], line.getString(lineAttributes[i]), 11L);
    }

    /**
     * The PO line's order quantity less what the line's other receipts received.
     */
    public double getRemainingQty() throws MXException, RemoteException
    {
        // E.g. order 10, other receipts 4: 6 remain. This receipt's own quantity is not
        // subtracted, unlike in the cost.
        return getPOLine().getDouble("orderqty") - getOtherReceipts().sum("quantity");
    }

    /**
     * The PO line's cost less the cost of the line's other receipts and of this one.
     */
    public double getRemainingCurrencyLineCost() throws MXException, RemoteException
    {
        // E.g. line cost 1000, other receipts 300, this one 200: 500 remains.
        return getPOLine().getDouble("linecost") - getOtherReceipts().sum("currencylinecost") - getDouble("currencylinecost");
    }

    /**
     * The saved receipts of the same PO line, other than this one and child receipts.
     */
    private MboSetRemote getOtherReceipts() throws MXException, RemoteException
    {
        // Reads saved rows only; child receipts and this receipt are left out so nothing counts
        // twice.
        return getMboSet("$otherreceipts", "SERVRECTRANS", "ponum = :ponum and polinenum = :polinenum and positeid = :positeid"
            + " and belongsto is null and servrectransid <> :servrectransid");
    }
}
