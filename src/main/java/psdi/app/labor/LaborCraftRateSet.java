package psdi.app.labor;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

/**
 * Set of labor craft rates; the labor records under them share the work date kept here.
 */
public class LaborCraftRateSet extends MboSet implements LaborCraftRateSetRemote
{
    /**
     * Null until setClientWorkDate is called; held in memory with this set only, never saved.
     */
    private Date clientWorkDate = null;

    public LaborCraftRateSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new LaborCraftRate(ms);
    }

    public Date getClientWorkDate() throws MXException, RemoteException
    {
        return clientWorkDate;
    }

    public void setClientWorkDate(Date clientWorkDate) throws MXException, RemoteException
    {
        // Stored as given, so the caller's mutable Date is shared with this set.
        this.clientWorkDate = clientWorkDate;
    }

    /**
     * With the restriction on, a user none of whose security groups is authorized for all sites
     * sees only the rates of his own labor.
     */
    public void useGroupRestriction(boolean restrict) throws MXException, RemoteException
    {
        if (!restrict)
        {
            // Turning the restriction off clears the app where clause, whatever set it.
            setAppWhere(null);
            return;
        }
        // The two conditions are joined with or: a user in an all-sites group sees every rate,
        // others only those of their labor code in the rate's organization.
        SqlFormat sqf = new SqlFormat(getUserInfo(), "exists (select 1 from groupuser g, maxgroup m where g.groupname = m.groupname and m.authallsites = 1 and g.userid = :1)"
                + " or laborcode in (select laborcode from labor where personid = :2 and orgid = laborcraftrate.orgid)");
        sqf.setObject(1, "GROUPUSER", "USERID", getUserInfo().getUserName());
        sqf.setObject(2, "LABOR", "PERSONID", getUserInfo().getPersonId());
        setAppWhere(sqf.format());
    }
}
