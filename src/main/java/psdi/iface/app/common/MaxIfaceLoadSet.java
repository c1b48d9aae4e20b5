package psdi.iface.app.common;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.NonPersistentMboSet;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

/**
 * The import or export of an application's records (MAXIFACELOAD, held in memory): one record
 * naming the object structure, the file type and, for an import, the file.
 */
public class MaxIfaceLoadSet extends NonPersistentMboSet implements MaxIfaceLoadSetRemote
{
    public MaxIfaceLoadSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new MaxIfaceLoad(ms);
    }

    /**
     * Starts the set with one record for the page (import or export) of the application: its
     * object structure is the one kept for the application, else the first whose top object is
     * the object of the records; for an export, the count of records to write.
     */
    public void setImportExport(String pageId, String appName, String objectName, boolean listTab, int count) throws MXException, RemoteException
    {
        // setup() gives the set's one record. The page id is stored upper case, so callers may
        // pass it in any case.
        MboRemote load = setup();
        load.setValue("pageid", pageId.toUpperCase(), NOACCESSCHECK);
        load.setValue("recordcount", count, NOACCESSCHECK);
        MboSetRemote structures = getMboServer().getMboSet("MAXINTOBJECT", getUserInfo());
        SqlFormat sqf = new SqlFormat("app = :1");
        sqf.setString(1, appName);
        structures.setWhere(sqf.format());
        // Ordered by name, so when several structures match, whether kept for the application or
        // by top object, the first by name is taken.
        structures.setOrderBy("intobjectname");
        MboRemote structure = structures.getMbo(0);
        if (structure == null)
        {
            // Fallback: structures whose top object, a detail row with no parent object, is the
            // object of the records.
            sqf = new SqlFormat("exists (select 1 from maxintobjdetail d where d.intobjectname = maxintobject.intobjectname and d.objectname = :1 and d.parentobjname is null)");
            sqf.setString(1, objectName);
            structures.setWhere(sqf.format());
            // Reset so the new where clause is read; getMbo(0) then answers from the second query.
            structures.reset();
            structure = structures.getMbo(0);
        }
        // With no match either way, the record is left with no structure name.
        if (structure != null)
            load.setValue("intobjectname", structure.getString("intobjectname"), NOACCESSCHECK);
    }
}
