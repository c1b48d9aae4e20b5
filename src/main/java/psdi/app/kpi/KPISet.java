package psdi.app.kpi;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The set of key performance indicators (KPIMAIN).
 */
public class KPISet extends MboSet implements KPISetRemote
{
    /**
     * The attributes that kpiInfo hands on for each KPI.
     */
    static final String[] INFO_ATTRIBUTES = {"kpiname", "description", "kpivalue", "lastkpivalue", "target",
        "variance", "status", "trend", "lastupdated", "reportnum", "linkto"};

    public KPISet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new KPI(ms);
    }

    /**
     * The values of each named KPI, in the order of the names, as a Hashtable from attribute
     * name to value; a name that no KPI has is left out.
     */
    public Vector kpiInfo(Vector kpiNames) throws MXException, RemoteException
    {
        Vector info = new Vector();
        for (int i = 0; i < kpiNames.size(); i++)
        {
            // One query per name, by exact match on kpiname.
            setQbe("kpiname", "=" + kpiNames.elementAt(i));
            reset();
            // Only the first match is used.
            MboRemote kpi = getMbo(0);
            if (kpi != null)
                info.addElement(((KPI)kpi).getInfo());
        }
        // Cleared afterwards so later queries on the set aren't narrowed to the last name.
        resetQbe();
        reset();
        return info;
    }
}
