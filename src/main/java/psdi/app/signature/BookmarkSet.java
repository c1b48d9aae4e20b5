/*
 * Holds bookmarks and adds them. addBookmark matches on application, user, table and unique id,
 * and looks that match up in a separate BOOKMARK set. Only when no row matches does it add a row
 * to this set and save it, so at most one bookmark per user, application and record comes from
 * this path.
 */
package psdi.app.signature;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

/**
 * The set of bookmarks.
 */
public class BookmarkSet extends MboSet implements BookmarkSetRemote
{
    public BookmarkSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new Bookmark(ms);
    }

    /**
     * Bookmarks the record for the user (by login name) in the application and saves the
     * bookmark; a record that the user has bookmarked there already is left as it is.
     */
    public void addBookmark(MboRemote mbo, String app) throws MXException, RemoteException
    {
        // The login name is upper-cased, and so are the application and table below, so the lookup
        // and the stored row use the same case however the caller typed them.
        String user = getUserInfo().getLoginUserName().toUpperCase();
        String table = mbo.getThisMboSet().getMboSetInfo().getEntityName();
        // If the set info gives no entity name, the object's own name is used instead.
        if (table == null)
            table = mbo.getName();
        long keyValue = mbo.getUniqueIDValue();
        SqlFormat sqf = new SqlFormat(getUserInfo(), "app = :1 and userid = :2 and ownertable = :3 and keyvalue = :4");
        sqf.setObject(1, "BOOKMARK", "APP", app.toUpperCase());
        sqf.setObject(2, "BOOKMARK", "USERID", user);
        sqf.setObject(3, "BOOKMARK", "OWNERTABLE", table.toUpperCase());
        sqf.setLong(4, keyValue);
        // The check runs on its own set, so this set's where clause and rows stay as they are.
        MboSetRemote existing = getMboServer().getMboSet("BOOKMARK", getUserInfo());
        existing.setWhere(sqf.format());
        if (!existing.isEmpty())
            return;
        MboRemote bookmark = add();
        bookmark.setValue("app", app.toUpperCase(), NOACCESSCHECK);
        bookmark.setValue("userid", user, NOACCESSCHECK);
        bookmark.setValue("ownertable", table.toUpperCase(), NOACCESSCHECK);
        bookmark.setValue("keyvalue", keyValue, NOACCESSCHECK);
        // DESCRIPTION is copied only when the record's object defines that attribute and the value
        // is not null.
        if (mbo.getThisMboSet().getMboSetInfo().getMboValueInfo("DESCRIPTION") != null && !mbo.isNull("description"))
            bookmark.setValue("description", mbo.getString("description"), NOACCESSCHECK);
        // Saves this whole set, so any other pending changes in it are committed here as well.
        save();
    }
}
