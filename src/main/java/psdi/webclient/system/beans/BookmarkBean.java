/*
 * Backs a bookmark dialog. getMboSetRemote builds the bookmark set and limits it to rows for the
 * current app and login user. selectrecord takes the chosen bookmark's keyvalue as a unique id and
 * looks the record up in the results bean, or in this bean when there is none. It closes the
 * dialog and, if a record was found, moves the app bean to the insert tab. bookmark adds a record
 * through the same filtered set. deleteBookmark finds a row by keyvalue through QBE, deletes and
 * saves it, then clears the QBE.
 */
package psdi.webclient.system.beans;

import java.rmi.RemoteException;

import psdi.app.signature.BookmarkSetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;

public class BookmarkBean extends DataBean
{
	@Override
	public psdi.mbo.MboSetRemote getMboSetRemote() throws MXException, RemoteException
	{
		// The name is set before the super call so that the set is built on the bookmark object.
		setMboName("bookmark");
		MboSetRemote bookmarks = super.getMboSetRemote();
		// Any earlier user filter or QBE is cleared so that it does not combine with the app and
		// user clause set below.
		bookmarks.setUserWhere("");
		bookmarks.resetQbe();
		// quotes are doubled so the values stay inside their SQL literals
		String newWhereClause = new String("where app='" + app.getId().toUpperCase().replace("'", "''") + "' and userid='" + clientSession.getMXSession().getUserInfo().getLoginUserName().toUpperCase().replace("'", "''") + "'");
		bookmarks.setWhere(newWhereClause);
		return bookmarks;
	}

	public int selectrecord() throws MXException, RemoteException
	{
		WebClientEvent event = clientSession.getCurrentEvent();  	
		int row = getRowIndexFromEvent(event);

		//look up the bookmarked record by its unique id, in the results bean if there is one
		MboRemote mbo;
		ResultsBean results = app.getResultsBean();
		if(results != null)
		{
			// A bookmark row's keyvalue is read as the unique id of the record it points to.
			mbo = results.getMboForUniqueId(getMbo(row).getLong("keyvalue"));
		}
		else
		{
			mbo = getMboForUniqueId(getMbo(row).getLong("keyvalue"));
		}
		WebClientRuntime.sendEvent(new WebClientEvent("dialogclose", app.getCurrentPageId(), "NOREFRESH", clientSession));
		if(mbo != null)
		{
			((AppBean)app.getAppBean()).gotoTab(clientSession, "insert");
		}
		return 1;
	}

	public int bookmark(MboRemote mboRemote) throws MXException, RemoteException
	{
		if (mboRemote == null)
		{
			return 1;
		}

		// A record that is not yet saved is validated first, so its errors are raised before a
		// bookmark is added.
		if (mboRemote.toBeAdded())
		{
			mboRemote.validate();
		}
		BookmarkSetRemote bookmarkSet = (BookmarkSetRemote)getMboSetRemote();
		bookmarkSet.addBookmark(mboRemote, app.getId());

		clientSession.getCurrentEvent().getWebClientSession().showMessageBox("system", "savebookmark", null);	
		reset();
		return 1;
	}

	public void deleteBookmark(long keyValue) throws MXException, RemoteException 
	{
		MboSetRemote bookmarkSet = getMboSetRemote();
		// For example, a keyValue of 42 becomes the QBE "=42" on keyvalue, so getMbo(0) after
		// reset is the matching bookmark or null.
		bookmarkSet.setQbe("keyvalue", "=" + String.valueOf(keyValue));

		reset();
		MboRemote bkm = bookmarkSet.getMbo(0);
		if (bkm != null) 
		{
			bkm.delete();
			bookmarkSet.save();
		}
		// The QBE is cleared and the bean reset again so that later listings are no longer limited
		// to the deleted key.
		resetQbe();
		reset();
	}
}
