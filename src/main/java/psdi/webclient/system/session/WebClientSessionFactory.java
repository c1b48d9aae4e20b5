/*
 * Process-wide registry of UI sessions keyed by sequential numeric string ids, enforcing an
 * optional limit read from the server property mxe.webclient.maxuisessions. createSession checks
 * capacity (pruning invalid sessions and rereading the limit), builds a session, registers it here
 * and in the HTTP session's WebClientSessionManager, and publishes the session count to the
 * presentation cache. removeSession and killSessions close sessions and republish that count. The
 * synchronized methods lock the single instance returned by getWebClientSessionFactory.
 */
package psdi.webclient.system.session;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import psdi.app.appsetup.AppSetupServiceRemote;
import psdi.app.appsetup.PresentationCache;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;
import psdi.webclient.system.runtime.WebClientRuntime;

/**
 * WebClientSession factory class is used to create and track the WebClientSession
 * in use on the client. There is one instance per class loader.
 *
 */
public class WebClientSessionFactory {
   /**
    * Created on first request under the class-level lock.
    */
   private static WebClientSessionFactory wcsf = null;
   /**
    * Factory id from getNewId mapped to its session.
    */
   private HashMap<String,WebClientSession> sessionList = null;
   /**
    * Incremented before use, so the first id handed out is "1".
    */
   private long nextID = 0;
   /**
    * Zero or negative means no limit.
    */
   private int maxSessions = 0;
   private MXLogger uiSessionLogger = null;
   /**
    * Looked up from APPSETUP on first use in updateCountInCache and kept afterwards.
    */
   PresentationCache presentationCache = null;

   public static synchronized WebClientSessionFactory getWebClientSessionFactory(){
      if(wcsf == null){
         wcsf = new WebClientSessionFactory();
      }
      return wcsf;
   }

   WebClientSessionFactory(){
      this.uiSessionLogger = MXLoggerFactory.getLogger("maximo.webclient.uisession");
      // Read once here for the startup log; hasAvailableSessions rereads it on every check.
      maxSessions = getMaxSessions();
      if (this.uiSessionLogger.isInfoEnabled()){
         this.uiSessionLogger.info("Maximum UI sessions allowed: "
               + (maxSessions < 1 ? "unlimited" : ""+maxSessions));
      }
      sessionList = new HashMap<String,WebClientSession>();
   }

   /**
    * Returns 0 (unlimited) when the property is absent or not an integer; for example "abc" throws
    * NumberFormatException, which is logged, and 0 is returned.
    */
   private int getMaxSessions(){
      int maxSessions = 0;
      try {
         String temp = MXServer.getMXServer().getProperty("mxe.webclient.maxuisessions");
         if(temp != null) {
            maxSessions = Integer.valueOf(temp);
         }
      }
      catch(Exception e){
         if (this.uiSessionLogger.isErrorEnabled()){
            this.uiSessionLogger.error("Error obtaining mxe.webclient.maxuisessions", e);
         }
      }
      return maxSessions;
   }

   /**
    * Not synchronized itself; its only caller, createSession, holds the instance lock.
    */
   private String getNewId(){
      this.nextID++;
      return this.nextID + "";
   }

   public synchronized boolean hasAvailableSessions(){
      // Invalid sessions are pruned first so they do not count toward the limit.
      cleanSessions();
      int newMaxCount = getMaxSessions();
      if(newMaxCount != maxSessions){
         if (this.uiSessionLogger.isInfoEnabled()){
            this.uiSessionLogger.info("Maximum UI sessions allowed CHANGED to : "
                  + (newMaxCount < 1 ? "unlimited" : ""+newMaxCount)
                  + " from " + maxSessions);
         }
         this.maxSessions = newMaxCount;
      }
      // A limit is enforced only when positive; for example with a limit of 5 and 5 live sessions
      // this returns false.
      if(this.maxSessions > 0 && sessionList.size() >= this.maxSessions){
         if (this.uiSessionLogger.isWarnEnabled()){
            this.uiSessionLogger.warn("WARNING: Unable to create new UI sessions because the number of exsiting UI sessions is at maximum capacity.");
         }
         return false;
      }
      return true;
   }

   /**
    * Returns true only when an entry existed; that session is then closed and the published count
    * updated.
    */
   synchronized boolean removeSession(String sessionId){
      if(sessionId != null) {
         WebClientSession wcs = sessionList.remove(sessionId);
         if(wcs != null) {
            if (this.uiSessionLogger.isDebugEnabled()){
               this.uiSessionLogger.debug("UI session " + sessionId + " removed from factory list.");
            }
            wcs.close();
            updateCountInCache();
            return true;
         }
      }
      return false;
   }

   public synchronized WebClientSession createSession(HttpServletRequest request, HttpServletResponse response){
      // Design mode comes from either the request parameter or the request attribute; it bypasses
      // the limit, but the session is still registered and counted.
      boolean designMode = Boolean.valueOf(request.getParameter("designmode"))
                          || Boolean.valueOf((String)request.getAttribute("designmode"));
      // Called even in design mode so pruning and the limit refresh always run, and so the
      // over-limit warning below can fire.
      boolean availableSessions = hasAvailableSessions();
      if(!designMode && !availableSessions) {
         return null;
      }
      HttpSession session = request.getSession();
      String id = getNewId();
      WebClientSession wcs = new WebClientSession(session, id);
      wcs.setRequest(request);
      wcs.setResponse(response);
      this.sessionList.put(id, wcs);
      updateCountInCache();
      // The first window of an HTTP session creates the manager and stores it under
      // HTTPSESSION_KEY.
      WebClientSessionManager wcsm = WebClientSessionManager.getWebClientSessionManager(session);
      // Put us in the http session for the first window
      if(wcsm == null) {
         wcsm = new WebClientSessionManager();
         session.setAttribute(WebClientSessionManager.HTTPSESSION_KEY, wcsm);
      }
      // Assigns the UI session id and the design-mode flag, both of which the attribute name on
      // the next line reads, so it must run first.
      wcsm.addWebClientSession(id, wcs);
      // we always update the http session so that the most recently created
      // webclient session is bound to it
      session.setAttribute((wcs.getDesignmode() ? "design_" : "") + "webclientsession" + wcs.getUISessionID(), wcs);
      UserInfo ui = wcs.getUserInfo();
      // Accessibility is on when the global property is "true" in any case or the user has the
      // screen-reader flag.
      boolean accessibilityMode = (WebClientRuntime.getWebClientProperty("webclient.accessibilitymode", "false").equalsIgnoreCase("true") || (ui != null && ui.getScreenReader()));
      wcs.setAccessibilityMode(accessibilityMode);
      if (this.uiSessionLogger.isDebugEnabled()){
         this.uiSessionLogger.debug("UI session " + id + " created with uisessionid: "
               + wcs.getUISessionID());
      }
      if (this.uiSessionLogger.isInfoEnabled()){
         this.uiSessionLogger.info("Total UI sessions for server " + request.getServerName() + ":"
               + request.getServerPort() + " are: " + this.sessionCount());
      }
      if (this.uiSessionLogger.isWarnEnabled()){
         if(designMode && !availableSessions) {
            this.uiSessionLogger.warn("WARNING: Sever " + request.getServerName() + ":"
                  + request.getServerPort()
                  + " exceeding the number of allowed WebClientSessions due to use of the Application Designer");
         }
      }

      // mobile test
      String userAgent = request.getHeader("User-Agent");
      // Upper-casing makes the match case-insensitive; a missing header becomes an empty string
      // and matches nothing.
      String USERAGENT = userAgent == null ? "" : userAgent.toUpperCase();

            if(USERAGENT.indexOf("MOBILE") != -1 || USERAGENT.indexOf("IPHONE") != -1 || USERAGENT.indexOf("IPOD") != -1 )
            {
            wcs.setMobile(true);
            }
      return wcs;
   }

   /**
    * Not synchronized; it reads the map size directly.
    */
   public int sessionCount(){
      return this.sessionList.size();
   }

   /**
    * Collects the invalid ids first and removes them afterwards, so the map is not changed while
    * its iterator is in use; a null or invalid session is closed as it is removed.
    */
   private synchronized boolean cleanSessions(){
      boolean removed = false;
      if(!this.sessionList.isEmpty()) {
         ArrayList<String> removelist = new ArrayList<String>();
         Iterator<Map.Entry<String,WebClientSession>> i = this.sessionList.entrySet().iterator();
         while(i.hasNext()){
            Map.Entry<String,WebClientSession> next = i.next();
            WebClientSession wcs = next.getValue();
            if(wcs == null || !wcs.isValid()){
               removelist.add(next.getKey());
            }
         }
         if(!removelist.isEmpty()) {
            Iterator<String> it = removelist.iterator();
            while(it.hasNext()){
               String id = it.next();
               WebClientSession wcs = this.sessionList.remove(id);
               if(wcs != null) {
                  if (this.uiSessionLogger.isDebugEnabled()){
                     this.uiSessionLogger.debug("UI session " + id + " was invalid so removed from factory list.");
                  }
                  wcs.close();
                  removed = true;
               }
            }
         }
      }
      return removed;
   }

   /**
    * Returns null for an unknown id; an invalid session is removed, closed and reported as null.
    */
   synchronized WebClientSession getWebClientSession(String sessionId){
      if(sessionId != null){
         WebClientSession wcs = this.sessionList.get(sessionId);
         if(wcs == null || wcs.isValid()) {
            return wcs;
         }
         removeSession(sessionId);
      }
      return null;
   }

   /**
    * Closes every session, empties the map and publishes a count of zero.
    */
   public synchronized void killSessions(){
      Iterator<WebClientSession> i = this.sessionList.values().iterator();
      while(i.hasNext()){
         WebClientSession wcs = i.next();
         wcs.close();
      }
      this.sessionList.clear();
      updateCountInCache();
   }

   /**
    * Lookup and update failures are printed, not thrown; a null lookup result leaves the cache
    * unset, so the next call tries again.
    */
   private void updateCountInCache(){
      try {
         if (presentationCache == null){
            AppSetupServiceRemote ar = (AppSetupServiceRemote)MXServer.getMXServer().lookup("APPSETUP");
            if (ar != null){
               presentationCache = ar.getPresentationCache();
            }
         }
         if (presentationCache != null){
            presentationCache.setUISessionCount(sessionCount());
         }
      } catch (RemoteException e) {
         e.printStackTrace();
      } catch (MXException e) {
         e.printStackTrace();
      }
   }
}
