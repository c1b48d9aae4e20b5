package psdi.app.rfq;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * A vendor's quotation lines on a request for quotation (QUOTATIONLINE), one per line of the
 * request that the vendor quoted.
 */
public class QuotationLineSet extends MboSet implements QuotationLineSetRemote
{
    public QuotationLineSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new Mbo(ms);
    }

    /**
     * Awards every line of the set: a line of the request is awarded to one vendor only, so the
     * other vendors' quotations of the same line (OTHERQUOTES) lose their award.
     */
    public void awardAll() throws MXException, RemoteException
    {
        MboRemote line;
        for (int i = 0; (line = getMbo(i)) != null; i++)
        {
            // Lines marked for deletion are neither awarded nor allowed to clear others.
            if (line.toBeDeleted())
                continue;
            line.setValue("isawarded", true, NOACCESSCHECK);
            MboSetRemote others = line.getMboSet("OTHERQUOTES");
            MboRemote other;
            for (int j = 0; (other = others.getMbo(j)) != null; j++)
            {
                // Only quotations that are awarded are touched, so others stay unmodified.
                if (other.getBoolean("isawarded"))
                    other.setValue("isawarded", false, NOACCESSCHECK);
            }
        }
    }
}
