package psdi.iface.omp;

import java.rmi.RemoteException;

import psdi.iface.app.lmo.LMOSetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.SqlFormat;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * The service of the operational management products (OMP): the integration modules (IM) that
 * run on them and the logical management operations (LMO) that each IM offers on an OMP.
 */
public class OmpService extends AppService
{
    public OmpService(MXServer mxServer) throws RemoteException
    {
        super(mxServer);
    }

    /**
     * The LMOs not yet offered by the IM on the OMP of the record given (an IMOMP row: IM name,
     * version and OMP guid), read with the record's user.
     */
    public LMOSetRemote getLMOsNotAssociatedWithIMAndOmp(MboRemote imOmp) throws MXException, RemoteException
    {
        LMOSetRemote lmos = (LMOSetRemote) getMboSet("LMO", imOmp.getUserInfo());
        SqlFormat sqf = new SqlFormat("not exists (select 1 from imlmoomp where imlmoomp.imname = :1 and imlmoomp.imversion = :2"
            + " and imlmoomp.ompguid = :3 and imlmoomp.lmoname = lmo.lmoname and imlmoomp.lmonamespace = lmo.lmonamespace)");
        sqf.setString(1, imOmp.getString("imname"));
        sqf.setString(2, imOmp.getString("imversion"));
        sqf.setString(3, imOmp.getString("ompguid"));
        lmos.setWhere(sqf.format());
        lmos.setOrderBy("lmoname");
        lmos.reset();
        return lmos;
    }
}
