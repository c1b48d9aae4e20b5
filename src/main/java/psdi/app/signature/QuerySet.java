package psdi.app.signature;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

/**
 * The set of saved queries.
 */
public class QuerySet extends MboSet implements QuerySetRemote
{
    private String app;

    public QuerySet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new Query(ms);
    }

    /**
     * Limits the set to the application's queries that the user owns or that are public,
     * ordered by clause name; new queries go to that application.
     */
    public void getQueriesForUser(String app) throws MXException, RemoteException
    {
        // Upper-cased once here, so the filter and the APP that Query.add puts on new queries
        // carry the same value. A null app stays null.
        this.app = app == null ? null : app.toUpperCase();
        // ispublic = 1 lets in other users' public queries, which Query.init then makes read-only.
        SqlFormat sqf = new SqlFormat(getUserInfo(), "app = :1 and (owner = :2 or ispublic = 1)");
        sqf.setObject(1, "QUERY", "APP", this.app);
        sqf.setObject(2, "QUERY", "OWNER", getUserInfo().getUserName());
        setWhere(sqf.format());
        setOrderBy("clausename");
        // reset drops records already fetched, so the new where clause and order apply on the next
        // read.
        reset();
    }

    /**
     * The application the set lists the queries of, or null.
     */
    String getQueryApp()
    {
        // Package-private, and read only by Query.add.
        return app;
    }
}
