package psdi.app.bulletinboard;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetData;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

/**
 * The messages of the bulletin board (BULLETINBOARD). A message is valid while it is approved
 * (BULLETINSTATUS APPROVED) and the present moment lies between its post and expiry dates; a
 * user sees the valid messages of no site and those of the sites the user may reach.
 */
public class BBSet extends MboSet implements BBSetRemote
{
    /**
     * Both :1 and :2 take the present moment, and the post and expiry dates are inclusive. Any
     * status that the BULLETINSTATUS domain maps to APPROVED counts as approved.
     */
    private static final String VALID = ":1 >= postdate and :2 <= expiredate and status in (select value from synonymdomain"
        + " where domainid='BULLETINSTATUS' and maxvalue='APPROVED')";

    /**
     * A message with no site is always visible. Otherwise its site must be one that a group of the
     * user reaches, through AUTHALLSITES or a SITEAUTH row.
     */
    private static final String VISIBLE = "siteid is null or siteid in (select s.siteid from site s where exists"
        + " (select 1 from groupuser gu, maxgroup g where gu.groupname = g.groupname and gu.userid = :1"
        + " and (g.authallsites = 1 or exists (select 1 from siteauth sa where sa.groupname = g.groupname"
        + " and sa.siteid = s.siteid))))";

    public BBSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new BulletinBoard(ms);
    }

    /**
     * Limits the set to the valid messages, newest first.
     */
    public void setValidMessages() throws MXException, RemoteException
    {
        SqlFormat sqf = new SqlFormat(getUserInfo(), VALID);
        java.util.Date now = Calendar.getInstance().getTime();
        sqf.setTimestamp(1, now);
        sqf.setTimestamp(2, now);
        setWhere(sqf.format());
        // Newest first, by post date.
        setOrderBy("POSTDATE desc");
        reset();
    }

    /**
     * Limits the set to the valid messages that its user sees.
     */
    public void setUserValidMessages() throws MXException, RemoteException
    {
        // Order matters. setValidMessages replaces the where clause and setVisibleMessages adds to
        // it, so reversing them would drop the visibility condition.
        setValidMessages();
        setVisibleMessages();
    }

    public void setVisibleMessages() throws MXException, RemoteException
    {
        setVisibleMessages(getUserInfo().getUserName());
    }

    private void setVisibleMessages(String userId) throws MXException, RemoteException
    {
        SqlFormat sqf = new SqlFormat(getUserInfo(), VISIBLE);
        sqf.setString(1, userId);
        String where = getWhere();
        // The existing clause is kept in parentheses and ANDed. An empty clause leaves the
        // visibility condition alone. Calling this twice adds the condition twice.
        setWhere((where.trim().isEmpty() ? "" : "(" + where + ") and ") + "(" + sqf.format() + ")");
        reset();
    }

    /**
     * The ids of the valid messages that the user sees.
     */
    public ArrayList getValidMessages() throws RemoteException, MXException
    {
        // This resets this set's where clause to the user's valid messages.
        setUserValidMessages();
        ArrayList ids = new ArrayList();
        MboRemote mbo;
        for (int i = 0; (mbo = getMbo(i)) != null; i++)
            ids.add(Integer.valueOf(mbo.getInt("bulletinboarduid")));
        return ids;
    }

    public int getValidMessageCount() throws RemoteException, MXException
    {
        setUserValidMessages();
        return count();
    }

    public MboSetRemote getValidMessagesMboSet() throws MXException, RemoteException
    {
        return getValidMessagesMboSet(getUserInfo().getUserName());
    }

    /**
     * Limits the set passed in, not this one.
     */
    public MboSetRemote getValidMessagesMboSet(BBSetRemote bbSet) throws MXException, RemoteException
    {
        bbSet.setUserValidMessages();
        return bbSet;
    }

    /**
     * A new set of the valid messages that the user with the id sees.
     */
    public MboSetRemote getValidMessagesMboSet(String userId) throws MXException, RemoteException
    {
        // A new set is used, so this set's where clause is untouched. The user id may differ from
        // the set's own user.
        BBSet bbSet = (BBSet)getMboServer().getMboSet(getName(), getUserInfo());
        bbSet.setValidMessages();
        bbSet.setVisibleMessages(userId);
        return bbSet;
    }

    /**
     * The number of valid messages as the bulletin board service's cache holds it.
     */
    public int getCachedMessageCount() throws RemoteException, MXException
    {
        // Unlike getValidMessageCount, this does not query this set again.
        return getCache().getValidMessagesCount();
    }

    public Vector getColumns() throws RemoteException, MXException
    {
        return getCache().getResultSetAttributes();
    }

    private BulletinBoardCache getCache() throws MXException, RemoteException
    {
        return ((BBServiceRemote)getMboServer()).getBulletinBoardCache();
    }

    /**
     * The values of the comma-separated attributes of count records from first on.
     */
    public MboSetData getResultSetData(int first, int count, String attributes, Hashtable options) throws RemoteException, MXException
    {
        // The options are ignored. Names are not trimmed, so "a, b" passes " b".
        return new MboSetData(this, first, count, attributes.split(","));
    }

    /**
     * Records that the set's user has viewed the message, once, and has the service's cache read
     * the views again.
     */
    public void addBBMsgStatus(int bbid) throws MXException, RemoteException
    {
        // A message already viewed adds no second row. Rows with ISVIEWED false do not count as
        // viewed, so another row is added.
        if (getUniqueBBMsgStatusIdList().contains(Integer.valueOf(bbid)))
            return;
        MboSetRemote statusSet = getBBMsgStatusSet();
        MboRemote status = statusSet.add();
        status.setValue("bulletinboardid", bbid);
        status.setValue("userid", getUserInfo().getUserName());
        status.setValue("isviewed", true);
        statusSet.save();
        // Reloaded after the save, so the cache holds the new view.
        getCache().reload();
    }

    /**
     * The ids of the valid messages that the user sees and has viewed.
     */
    public List getViewedMessages() throws MXException, RemoteException
    {
        List viewed = getValidMessages();
        // This narrows a freshly built list, so no shared list is changed.
        viewed.retainAll(getUniqueBBMsgStatusIdList());
        return viewed;
    }

    public List getUnViewedMessages() throws MXException, RemoteException
    {
        List unviewed = getValidMessages();
        unviewed.removeAll(getUniqueBBMsgStatusIdList());
        return unviewed;
    }

    /**
     * The view status rows of the set's user.
     */
    public MboSetRemote getBBMsgStatusSet() throws MXException, RemoteException
    {
        MboSetRemote statusSet = getMboServer().getMboSet("BBOARDMSGSTATUS", getUserInfo());
        SqlFormat sqf = new SqlFormat(getUserInfo(), "userid = :1");
        sqf.setString(1, getUserInfo().getUserName());
        statusSet.setWhere(sqf.format());
        // The set is not reset here. Callers add to it or read it.
        return statusSet;
    }

    /**
     * The ids of the messages that the set's user has viewed, each once.
     */
    public List getUniqueBBMsgStatusIdList() throws MXException, RemoteException
    {
        List ids = new ArrayList();
        MboSetRemote statusSet = getBBMsgStatusSet();
        MboRemote status;
        for (int i = 0; (status = statusSet.getMbo(i)) != null; i++)
        {
            Integer id = Integer.valueOf(status.getInt("bulletinboardid"));
            // Rows with ISVIEWED false and repeated ids are skipped.
            if (status.getBoolean("isviewed") && !ids.contains(id))
                ids.add(id);
        }
        // Each call builds a new status set, so it is closed once it has been read.
        statusSet.close();
        return ids;
    }
}
