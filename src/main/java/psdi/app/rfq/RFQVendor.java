package psdi.app.rfq;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A vendor asked for a quotation on a request for quotation (RFQVENDOR): its quotation lines
 * (QUOTATIONLINE) are entered and awarded once the request is sent (status SENT) and until it is
 * closed (COMP stays open for awards too).
 */
public class RFQVendor extends Mbo implements RFQVendorRemote
{
    public RFQVendor(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * Refuses, with the message of the key, where the request is neither sent nor complete.
     */
    public void checkSentCompStatus(String errorKey) throws MXException, RemoteException
    {
        MboRemote rfq = getMboSet("RFQ").getMbo(0);
        // If the request is missing, the status is empty and the check refuses.
        String status = rfq == null ? "" : rfq.getString("status");
        // The comparison ignores case.
        if (!status.equalsIgnoreCase("SENT") && !status.equalsIgnoreCase("COMP"))
            throw new MXApplicationException("rfq", errorKey, new Object[] {getString("rfqnum"), status});
    }

    /**
     * Before a purchase order (or a contract) is made from the vendor's quotation: the request
     * is sent or complete, and at least one of the vendor's quotation lines is awarded.
     */
    public void checkingBeforeCreatePOCont(boolean forPO) throws MXException, RemoteException
    {
        checkSentCompStatus(forPO ? "cannotCreatePO" : "cannotCreateContract");
        MboRemote line;
        // The check stops at the first awarded line. Lines are read in set order.
        for (int i = 0; (line = getMboSet("QUOTATIONLINE").getMbo(i)) != null; i++)
        {
            if (line.getBoolean("isawarded"))
                return;
        }
        throw new MXApplicationException("rfq", "noAwardedLines", new Object[] {getString("vendor")});
    }

    /**
     * A purchase order of the vendor, numbered as given, with a line for each awarded quotation
     * line at its quoted unit cost; it is saved with the vendor.
     */
    public MboRemote createPO(String ponum) throws MXException, RemoteException
    {
        checkingBeforeCreatePOCont(true);
        // The where clause 1=0 starts the set empty, so it holds only the new order.
        MboRemote po = getMboSet("$RFQPO", "PO", "1=0").add(NOACCESSCHECK);
        po.setValue("ponum", ponum, NOACCESSCHECK);
        po.setValue("vendor", getString("vendor"), NOACCESSCHECK);
        po.setValue("status", "WAPPR", NOACCESSCHECK);
        po.setValue("orderdate", MXServer.getMXServer().getDate(), NOACCESSCHECK);
        // The where clause 1=0 starts the line set empty, so it holds only the new lines.
        MboSetRemote poLines = po.getMboSet("$RFQPOLINE", "POLINE", "1=0");
        int lineNum = 0;
        MboRemote line;
        for (int i = 0; (line = getMboSet("QUOTATIONLINE").getMbo(i)) != null; i++)
        {
            if (!line.getBoolean("isawarded"))
                continue;
            MboRemote poLine = poLines.add(NOACCESSCHECK);
            poLine.setValue("ponum", ponum, NOACCESSCHECK);
            // Line numbers run from 1 over awarded lines only. With the 1st and 3rd awarded, they
            // get 1 and 2.
            poLine.setValue("polinenum", ++lineNum, NOACCESSCHECK);
            poLine.setValue("itemnum", line.getString("itemnum"), NOACCESSCHECK);
            poLine.setValue("unitcost", line.getDouble("unitcost"), NOACCESSCHECK);
        }
        return po;
    }
}
