/*
 * Caches bulletin board data for the whole server, loaded with the system user's identity: how
 * many messages are valid now, the UIDs of those messages, each user's viewed message ids, and the
 * column headings. Each value loads on first request, marked unloaded by -1 or null. reload
 * recomputes all of them together under the instance lock, and BBService calls it to refresh.
 * init(MXServer) must run before any getter, because every load goes through mxserver.
 */
package psdi.app.bulletinboard;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import psdi.mbo.MaximoCache;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.logging.FixedLoggers;

public class BulletinBoardCache
  implements MaximoCache, FixedLoggers
{
  MXServer mxserver = null;
  /**
   * -1 means not loaded yet; a real count of 0 is cached as 0 and not queried again.
   */
  private int msgCount = -1;
  private int statusCount = -1;
  /**
   * Maps each USERID to a list of Integer bulletin board ids that the user has a status row for.
   */
  private HashMap viewedBBmsgStatusList = null;
  /**
   * Integer BULLETINBOARDUID values, newest post first.
   */
  private List validMsgsList = null;
  private UserInfo currentUserInfo = null;
  /**
   * Each entry is {attribute name, localized title}.
   */
  private Vector<String[]> vecAttributes = null;
  /**
   * Set only as a side effect of loading the valid-message count.
   */
  private String bbSetName = null;
  private String viewedTitle = null;

  public void init()
    throws MXException
  {
  }

  public void init(MXServer mxserver)
    throws MXException
  {
    // Runs under the same lock as reload, so binding the server cannot interleave with a refresh.
    synchronized (this) {
      init();
      this.mxserver = mxserver;
    }
  }

  private void refresh()
  {
    try {
      // The count loads first because it also sets bbSetName. Exceptions are printed and then
      // dropped, so a failure part way keeps earlier fields new and later ones old. For example,
      // if getValidMessages fails, msgCount and the viewed map are fresh while validMsgsList and
      // vecAttributes keep their previous values.
      this.msgCount = getValidMessagesCount(true);
      this.viewedBBmsgStatusList = getViewedMessages(true);
      this.validMsgsList = getValidMessages(true);
      this.vecAttributes = getResultSetAttributes(true);
    } catch (RemoteException e) {
      e.printStackTrace();
    } catch (MXException e) {
      e.printStackTrace();
    }
  }

  public int getValidMessagesCount()
    throws RemoteException, MXException
  {
    if (this.msgCount == -1)
      this.msgCount = getValidMessagesCount(true);
    return this.msgCount;
  }

  public String getBBSetName() throws RemoteException, MXException {
    // The set name is only filled in by a count load, so one is triggered here if the count is
    // unloaded.
    if (this.msgCount == -1)
      this.msgCount = getValidMessagesCount(true);
    return this.bbSetName;
  }

  private int getValidMessagesCount(boolean reload) throws MXException, RemoteException
  {
    if (!reload) {
      // When reload is false this goes through the public getter, which comes back here with
      // reload true only while msgCount is -1.
      return getValidMessagesCount();
    }

    UserInfo userInfo = this.mxserver.getSystemUserInfo();
    BBSetRemote bbset = (BBSetRemote)this.mxserver.getMboSet("BULLETINBOARD", userInfo);

    this.bbSetName = bbset.getName();

    Date today = Calendar.getInstance().getTime();
    String dateCrit = ":1 >= postdate and :2 <= expiredate and status in (select value from synonymdomain where domainid='BULLETINSTATUS' and maxvalue='APPROVED') ";
    SqlFormat sqf = new SqlFormat(bbset.getUserInfo(), dateCrit);
    sqf.setTimestamp(1, today);
    sqf.setTimestamp(2, today);
    bbset.setWhere(sqf.format());
    bbset.setOrderBy("POSTDATE desc");
    bbset.reset();
    // Only the count is kept; the set is closed straight after.
    int count = bbset.count();
    bbset.close();
    return count;
  }

  public Vector<String[]> getResultSetAttributes(boolean reload) throws MXException, RemoteException
  {
    if (reload)
    {
      UserInfo userInfo = this.mxserver.getSystemUserInfo();
      BBSetRemote bbset = (BBSetRemote)this.mxserver.getMboSet("BULLETINBOARD", userInfo);
      BBoardMSGStatusSetRemote bBMsgStatusSet = (BBoardMSGStatusSetRemote)bbset.getBBMsgStatusSet();
      this.viewedTitle = bBMsgStatusSet.getMboValueInfoStatic("isviewed").getTitle();
      Vector vecAttributes = new Vector();
      // A LinkedHashMap keeps insertion order, so the columns always come out as subject, message,
      // postdate, expiredate, viewstatus, e.g. {"postdate", <postdate title>}. The viewstatus
      // title comes from the isviewed attribute of the status set.
      Map columnHeading =  new LinkedHashMap();

      columnHeading.put("subject", bbset.getMboValueInfoStatic("subject").getTitle());
      columnHeading.put("message", bbset.getMboValueInfoStatic("message").getTitle());
      columnHeading.put("postdate", bbset.getMboValueInfoStatic("postdate").getTitle());
      columnHeading.put("expiredate", bbset.getMboValueInfoStatic("expiredate").getTitle());
      columnHeading.put("viewstatus", bBMsgStatusSet.getMboValueInfoStatic("isviewed").getTitle());
      Iterator i = columnHeading.entrySet().iterator();
      while (i.hasNext()) {
        Map.Entry me = (Map.Entry)i.next();

        String[] arrColumn = new String[2];
        arrColumn[0] = ((String)me.getKey());
        arrColumn[1] = ((String)me.getValue());
        vecAttributes.add(arrColumn);
      }
      return vecAttributes;
    }
    return getResultSetAttributes();
  }

  public List getValidMessages(boolean reload)
    throws MXException, RemoteException
  {
    if (reload)
    {
      UserInfo userInfo = this.mxserver.getSystemUserInfo();
      List<Integer> validMsgsList = new ArrayList();
      BBSetRemote bbset = (BBSetRemote)this.mxserver.getMboSet("BULLETINBOARD", userInfo);

      Date today = Calendar.getInstance().getTime();
      String dateCrit = ":1 >= postdate and :2 <= expiredate and status in (select value from synonymdomain where domainid='BULLETINSTATUS' and maxvalue='APPROVED') ";
      SqlFormat sqf = new SqlFormat(bbset.getUserInfo(), dateCrit);

      MXFormat.dateToString(MXServer.getMXServer().getDate(), bbset.getUserInfo().getLocale(), bbset.getUserInfo().getTimeZone());
      sqf.setTimestamp(1, today);
      sqf.setTimestamp(2, today);
      bbset.setWhere(sqf.format());
      bbset.setOrderBy("POSTDATE desc");
      bbset.reset();
      // Unlike the count query, this one also calls setVisibleMessages before the rows are read.
      bbset.setVisibleMessages();

      // Ids are added in index order, so the list keeps the POSTDATE desc order.
      for (int i = 0; i < bbset.count(); i++) {
        MboRemote msgStatusMbo = bbset.getMbo(i);

        int existingBBId = msgStatusMbo.getInt("BULLETINBOARDUID");

        validMsgsList.add(new Integer(existingBBId));
      }
      bbset.close();
      return validMsgsList;
    }

    return getValidMessages();
  }

  private HashMap getViewedMessages(boolean reload) throws MXException, RemoteException
  {
    if (reload)
    {
      HashMap<String, List> viewedMessages = new HashMap();

      UserInfo userInfo = this.mxserver.getSystemUserInfo();
      MboSetRemote bMsgStatusSet = this.mxserver.getMboSet("BBOARDMSGSTATUS", userInfo);
      // Reads every status row and groups them by USERID. Rows (u1,5), (u1,7), (u2,5) give
      // {u1:[5,7], u2:[5]}, and duplicate rows keep duplicate ids.
      for (int i = 0; i < bMsgStatusSet.count(); i++) {
        MboRemote msgStatusMbo = bMsgStatusSet.getMbo(i);

        int existingBBId = msgStatusMbo.getInt("BULLETINBOARDID");

        String userid = msgStatusMbo.getString("USERID");

        if (viewedMessages.containsKey(userid))
        {
          ArrayList vl = (ArrayList)viewedMessages.get(userid);
          vl.add(new Integer(existingBBId));
          viewedMessages.put(userid, vl);
        } else {
          List viewedList = new ArrayList();
          viewedList.add(new Integer(existingBBId));
          viewedMessages.put(userid, viewedList);
        }
      }
      bMsgStatusSet.close();
      return viewedMessages;
    }

    return getViewedMessages();
  }

  private HashMap getViewedMessages()
    throws MXException, RemoteException
  {
    if (this.viewedBBmsgStatusList == null) {
      this.viewedBBmsgStatusList = getViewedMessages(true);
    }
    return this.viewedBBmsgStatusList;
  }

  public List getViewedMessages(String user) throws MXException, RemoteException
  {
    HashMap allviewd = getViewedMessages();
    List allviewed = (List)allviewd.get(user);
    // An unknown user gets a new empty list. A known user gets the cached list itself, so changes
    // made by the caller change the cache.
    return allviewed == null ? new ArrayList() : allviewed;
  }

  public Vector<String[]> getResultSetAttributes() throws MXException, RemoteException
  {
    if (this.vecAttributes == null) {
      this.vecAttributes = getResultSetAttributes(true);
    }
    return this.vecAttributes;
  }

  public Vector getResultSetAttributes(String isTrackViewedUnViewed) throws MXException, RemoteException
  {
    if (this.vecAttributes == null)
      this.vecAttributes = getResultSetAttributes(true);
    Vector rsa = getResultSetAttributes();

    // A value of "0" means views are not tracked, so the viewstatus column is removed from a copy.
    // A null argument throws NullPointerException.
    if (isTrackViewedUnViewed.equalsIgnoreCase("0")) {
      // work on a copy so the cached column list keeps the view status column
      rsa = new Vector(rsa);
      for (Iterator it = rsa.iterator(); it.hasNext();) {
        if ("viewstatus".equals(((String[])it.next())[0]))
          it.remove();
      }
    }

    return rsa;
  }

  public List getValidMessages() throws MXException, RemoteException
  {
    if (this.validMsgsList == null) {
      this.validMsgsList = getValidMessages(true);
    }
    return this.validMsgsList;
  }

  public int getBBMSgStatusCount()
    throws MXException, RemoteException
  {
    return this.statusCount;
  }

  public void reload()
    throws MXException
  {
    synchronized (this) {
      refresh();
    }
  }

  public void reload(String key)
    throws MXException
  {
  }

  public String getName()
  {
    // BBService stores and looks up the cache under this name.
    return "BBOARDCACHE";
  }

  public void setCurrentUserInfo(UserInfo info)
  {
    // Only stored here; the cached loads above use the system user instead.
    this.currentUserInfo = info;
  }

  public UserInfo getCurrentUserInfo()
  {
    return this.currentUserInfo;
  }
}
