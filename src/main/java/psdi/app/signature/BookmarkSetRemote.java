package psdi.app.signature;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * The set of bookmarks (BOOKMARK), as the client sees it.
 */
public interface BookmarkSetRemote extends psdi.mbo.MboSetRemote
{
    /**
     * Saves the set; adding a record that is bookmarked already does nothing.
     */
    public void addBookmark(MboRemote mbo, String app) throws MXException, RemoteException;
}
