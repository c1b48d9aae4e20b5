package psdi.app.labor;

import java.rmi.RemoteException;

import psdi.app.common.AvailCalc;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A labor transaction: hours that labor reported on a work order. A transaction added under a
 * work order takes its number and site; it counts once approved.
 */
public class LabTrans extends Mbo implements LabTransRemote
{
    public LabTrans(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    public void add() throws MXException, RemoteException
    {
        // Called first, so the values below are the last ones set on the new record.
        super.add();
        MboRemote owner = getOwner();
        // With any other owner, or none, refwo and siteid stay as super.add left them.
        if (owner != null && owner.isBasedOn("WORKORDER"))
        {
            setValue("refwo", owner.getString("wonum"), 11L);
            setValue("siteid", owner.getString("siteid"), 11L);
        }
        setValue("transdate", MXServer.getMXServer().getDate(), 11L);
        // A new transaction always starts unapproved; approveLaborTransaction checks this flag.
        setValue("genapprservreceipt", false, 11L);
    }

    /**
     * A transaction saved with its start and finish and no hours takes the hours between them.
     */
    protected void save() throws MXException, RemoteException
    {
        super.save();
        // Hours are filled only when none are given and all four start and finish fields are
        // present; a given value is never overwritten.
        if (isNull("regularhrs") && !isNull("startdate") && !isNull("starttime") && !isNull("finishdate") && !isNull("finishtime"))
        {
            AvailCalc calc = new AvailCalc();
            long start = calc.getDateTime(getDate("startdate"), getDate("starttime")).getTime();
            long finish = calc.getDateTime(getDate("finishdate"), getDate("finishtime")).getTime();
            // Milliseconds to hours, e.g. 08:00 to 16:30 is 30600000 ms, so 8.5 hours. A finish
            // before the start gives negative hours.
            setValue("regularhrs", (finish - start) / 3600000.0, 11L);
        }
    }

    /**
     * Approves the transaction; an approved one may not be approved again.
     */
    public void approveLaborTransaction() throws MXException, RemoteException
    {
        // A second approval throws labor/alreadyApproved and leaves the flag as it is.
        if (getBoolean("genapprservreceipt"))
            throw new MXApplicationException("labor", "alreadyApproved");
        setValue("genapprservreceipt", true, 11L);
    }

    /**
     * Takes the labor code of a labor craft rate, the craft and skill level of a labor or
     * contract craft rate, and the vendor, contract, revision and rate of a contract craft rate
     * (CRAFTRATE).
     */
    public void setSelectedValues(MboRemote mbo) throws MXException, RemoteException
    {
        // Only a labor craft rate carries a labor code; craft and skill level come from either
        // kind.
        if (mbo.isBasedOn("LABORCRAFTRATE"))
            setValue("laborcode", mbo.getString("laborcode"));
        setValue("craft", mbo.getString("craft"));
        setValue("skilllevel", mbo.getString("skilllevel"));
        if (mbo.isBasedOn("CRAFTRATE"))
        {
            setValue("vendor", mbo.getString("vendor"));
            setValue("contractnum", mbo.getString("contractnum"));
            setValue("revisionnum", mbo.getInt("revisionnum"), 11L);
            setValue("payrate", mbo.getDouble("rate"), 11L);
        }
    }

    /**
     * The labor contracts of the transaction's vendor.
     */
    public String getCriteriaForContract() throws MXException, RemoteException
    {
        SqlFormat sqf = new SqlFormat(this, "vendor = :vendor");
        return sqf.format();
    }

    /**
     * The labor contracts of the transaction's vendor, in the revision of the transaction's
     * contract: a condition joined with "and" to a where clause before it.
     */
    public String getCriteriaForContractWithRevision() throws MXException, RemoteException
    {
        // Starts with " and ", so it is valid only appended to a where clause; the revision is
        // bound as an int.
        SqlFormat sqf = new SqlFormat(this, " and vendor = :vendor and contractnum = :contractnum and revisionnum = :1");
        sqf.setInt(1, getInt("revisionnum"));
        return sqf.format();
    }
}
