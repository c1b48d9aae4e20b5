package psdi.app.financial;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * The financial service: it gives the default GL accounts that an organization sets for its
 * kinds of transactions (ACCOUNTDEFAULTS).
 */
public class FinancialService extends AppService implements FinancialServiceRemote
{
    public FinancialService() throws RemoteException
    {
        super();
    }

    public FinancialService(MXServer mxServer) throws RemoteException
    {
        super(mxServer);
    }

    /**
     * The organization's default account of the group's value, such as the rotating suspense
     * account (ROTSUSPACCT) of the inventory accounts (INVRELACC); null where none is set.
     */
    public String getAccountDefaults(UserInfo userInfo, String defaultGroup, String groupValue, String orgId)
        throws MXException, RemoteException
    {
        MboSetRemote defaults = getMboSet("ACCOUNTDEFAULTS", userInfo);
        // All three values must match: group, value and organization.
        SqlFormat sqf = new SqlFormat(userInfo, "dfltgroup = :1 and groupvalue = :2 and orgid = :3");
        sqf.setObject(1, "ACCOUNTDEFAULTS", "DFLTGROUP", defaultGroup);
        sqf.setObject(2, "ACCOUNTDEFAULTS", "GROUPVALUE", groupValue);
        sqf.setObject(3, "ACCOUNTDEFAULTS", "ORGID", orgId);
        defaults.setWhere(sqf.format());
        // Only the first matching row is used.
        MboRemote account = defaults.getMbo(0);
        // The result is null both when no row matches and when the row holds no account.
        return account == null || account.isNull("gldefault") ? null : account.getString("gldefault");
    }
}
