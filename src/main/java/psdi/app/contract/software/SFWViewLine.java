package psdi.app.contract.software;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * A line of a software contract: its licensed state (SFWLICENSED) compares the capacity of the
 * licenses linked to it with its ordered quantity.
 */
public class SFWViewLine extends Mbo implements SFWViewLineRemote
{
    public SFWViewLine(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    /**
     * Sets SFWLICENSED from the license links of the set that are not to be deleted: not licensed
     * with no link, otherwise below, at or above capacity as the licenses' total capacity is
     * below, equal to or above ORDERQTY. A capacity that is not a number adds nothing.
     */
    public void setSFWLicensed(MboSetRemote contSfwLicSet) throws MXException, RemoteException
    {
        // Counts only links not marked for deletion, so a link removed before saving no longer
        // makes the line licensed.
        int links = 0;
        int capacity = 0;
        // Reads until getMbo returns null, so every record of the set is visited, not only those
        // fetched so far.
        for (int i = 0; contSfwLicSet.getMbo(i) != null; i++)
        {
            MboRemote link = contSfwLicSet.getMbo(i);
            if (link.toBeDeleted())
                continue;
            links++;
            // Only the first license of the link's SFWLICENSE relationship adds its capacity.
            MboRemote license = link.getMboSet("SFWLICENSE").getMbo(0);
            if (license != null)
            {
                try
                {
                    // For example, capacities "5" and "3" with ORDERQTY 10 give 8, so
                    // BELOWCAPACITY; a capacity of "n/a" adds 0.
                    capacity += Integer.parseInt(license.getString("capacity"));
                }
                catch (NumberFormatException e)
                {
                }
            }
        }
        int orderQty = getInt("orderqty");
        String licensed;
        if (links == 0)
            licensed = "NOTLICENSED";
        else if (capacity < orderQty)
            licensed = "BELOWCAPACITY";
        else if (capacity == orderQty)
            licensed = "ATCAPACITY";
        else
            licensed = "ABOVECAPACITY";
        // The value is stored as the external synonym of the internal state.
        String external = getTranslator().toExternalDefaultValue("SFWLICENSED", licensed, this);
        // Writes only on change, so recomputing an unchanged line does not modify it; validation
        // and field actions are not run.
        if (!external.equals(getString("sfwlicensed")))
            setValue("sfwlicensed", external, NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
    }
}
