package psdi.app.report;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A parameter of a report (REPORTLOOKUP): a new one added under a report belongs to it.
 */
public class ReportLookup extends Mbo
{
    public ReportLookup(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    public void add() throws MXException, RemoteException
    {
        MboRemote owner = getOwner();
        // Only an owner based on REPORT passes on its report name and application. Under any other
        // owner both stay unset here.
        if (owner != null && owner.isBasedOn("REPORT"))
        {
            setValue("reportname", owner.getString("reportname"), MboConstants.NOACCESSCHECK);
            setValue("appname", owner.getString("appname"), MboConstants.NOACCESSCHECK);
        }
    }
}
