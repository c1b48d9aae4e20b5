package psdi.app.sla;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * The service level agreements applied to the record that owns the set (SLARECORDS, by the
 * owner's object and unique id).
 */
public class SLARecordsSet extends MboSet implements SLARecordsSetRemote
{
    public SLARecordsSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * Every record of the set is an SLARecords, so add and appValidate apply to it.
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new SLARecords(ms);
    }

    /**
     * The active agreements that may still be applied to the owner: those of the owner's object,
     * or of any object where all are asked for, less those applied already.
     */
    public MboSetRemote getSLAsToSelect(boolean showAll) throws MXException, RemoteException
    {
        MboRemote owner = getOwner();
        String ownerTable = owner == null ? "" : owner.getName();
        long ownerId = owner == null ? 0L : owner.getUniqueIDValue();
        // Where not all are asked for, :1 appears twice and both take the owner's object name. The
        // list then holds agreements for that object that are not yet applied to this owner.
        SqlFormat sqf = new SqlFormat("status = 'ACTIVE'" + (showAll ? "" : " and objectname = :1")
            + " and slanum not in (select slanum from slarecords where ownertable = :1 and ownerid = :2)");
        sqf.setObject(1, "SLA", "OBJECTNAME", ownerTable);
        sqf.setLong(2, ownerId);
        MboSetRemote slas = MXServer.getMXServer().getMboSet("SLA", getUserInfo());
        // The set is reset after the where clause is changed so that it is read again with the new
        // clause.
        slas.setWhere(sqf.format());
        slas.reset();
        return slas;
    }
}
