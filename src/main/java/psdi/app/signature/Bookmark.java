package psdi.app.signature;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/**
 * A bookmark (BOOKMARK): a record (its table OWNERTABLE and unique id KEYVALUE) that a user
 * (USERID) has marked in an application (APP), with the record's description.
 */
public class Bookmark extends Mbo
{
    /**
     * Bookmarks are made and checked by BookmarkSet.addBookmark; this class adds nothing of its
     * own.
     */
    public Bookmark(MboSet ms) throws RemoteException
    {
        super(ms);
    }
}
