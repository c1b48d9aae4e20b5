/*
 * Registers a bulletin board cache with the server when the service is built, and returns the
 * bulletin board messages valid at the moment of the call. Both constructors create a
 * BulletinBoardCache, bind it to a server and store it under its own name. The cache getters then
 * fetch it back with the literal "BBOARDCACHE", so that literal must stay equal to
 * BulletinBoardCache.getName().
 */
package psdi.app.bulletinboard;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;

import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXFormat;

public class BBService extends AppService
  implements BBServiceRemote
{
  public BBService()
    throws RemoteException
  {
    // The no-argument constructor binds the cache to the server from MXServer.getMXServer() rather
    // than to one passed in.
    BulletinBoardCache bbCache = new BulletinBoardCache();
    try {
      bbCache.init(MXServer.getMXServer());
    }
    catch (Exception e) {
      // Throwing here stops construction before addToMaximoCache, so a cache whose init failed is
      // never registered.
      throw new RemoteException("Failed to Initialize BulletinBoardCache", e);
    }
    this.mxServer.addToMaximoCache(bbCache.getName(), bbCache);
  }

  public BBService(MXServer mx)
    throws RemoteException
  {
    super(mx);
    BulletinBoardCache bbCache = new BulletinBoardCache();
    try {
      bbCache.init(mx);
    }
    catch (Exception e) {
      throw new RemoteException("Failed to Initialize BulletinBoardCache", e);
    }

    this.mxServer.addToMaximoCache(bbCache.getName(), bbCache);
  }

  public BulletinBoardCache getBulletinBoardCache()
    throws MXException, RemoteException
  {
    return (BulletinBoardCache) this.mxServer.getFromMaximoCache("BBOARDCACHE");
  }

  public void refreshBulletinBoardCache()
    throws MXException, RemoteException
  {
    BulletinBoardCache bbc = (BulletinBoardCache) this.mxServer.getFromMaximoCache("BBOARDCACHE");
    // reload recomputes every cached value in one step while holding the cache's lock.
    bbc.reload();
  }

  public MboSetRemote getValidMessages(UserInfo userInfo)
    throws MXException, RemoteException
  {
    BBSetRemote bbset = (BBSetRemote)MXServer.getMXServer().getMboSet("BULLETINBOARD", userInfo);

    Date today = Calendar.getInstance().getTime();
    // A message passes when it was posted no later than now, expires no earlier than now, and has
    // a status mapped to APPROVED; one that expired yesterday is excluded.
    String dateCrit = ":1 >= postdate and :2 <= expiredate and status in (select value from synonymdomain where domainid='BULLETINSTATUS' and maxvalue='APPROVED') ";
    SqlFormat sqf = new SqlFormat(bbset.getUserInfo(), dateCrit);

    MXFormat.dateToString(MXServer.getMXServer().getDate(), bbset.getUserInfo().getLocale(), bbset.getUserInfo().getTimeZone());
    // Both placeholders get the same instant, so the post-date and expiry checks test one moment.
    sqf.setTimestamp(1, today);
    sqf.setTimestamp(2, today);
    bbset.setWhere(sqf.format());
    bbset.setOrderBy("POSTDATE desc");
    // reset requeries with the new where clause and order, so the set is ordered newest post first
    // before setVisibleMessages runs.
    bbset.reset();
    bbset.setVisibleMessages();

    return bbset;
  }
}
