package psdi.app.rsconfig;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * The result set portlets' service (RSCONFIG).
 */
public class RSConfigService extends AppService
{
    public RSConfigService() throws RemoteException
    {
    }

    public RSConfigService(MXServer mx) throws RemoteException
    {
        super(mx);
    }

    /**
     * The columns of the portlet (its RSCONFIG rows, QUERYCOLUMN), the attributes its colour
     * conditions and its chart may use.
     */
    public MboSetRemote getLookupAttributes(UserInfo userInfo, long layoutid) throws MXException, RemoteException
    {
        // Opened for this user rather than taken from any portlet's own set. The where clause and
        // the sort only take effect at the reset below.
        MboSetRemote columns = getMboSet("RSCONFIG", userInfo);
        SqlFormat sqf = new SqlFormat("layoutid = :1");
        sqf.setLong(1, layoutid);
        columns.setWhere(sqf.format());
        // Sorted by attribute name, not by the order in which the portlet shows its columns.
        columns.setOrderBy("querycolumn");
        columns.reset();
        return columns;
    }
}
