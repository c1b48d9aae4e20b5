/*
 * Stored in each HTTP session under HTTPSESSION_KEY, it maps UI session ids (prefixed with
 * DESIGN_MODE for design-mode windows) to factory ids, so several browser windows can share one
 * HTTP session. A request is resolved by taking its UI session id from the request attribute, the
 * parameter, or a saved lost-context id, then mapping it to a factory id and asking
 * WebClientSessionFactory for the session. When the manager is unbound from the HTTP session it
 * removes all its sessions from the factory and disconnects the shared MXSession;
 * removeWebClientSession disconnects it once no active session remains.
 */
package psdi.webclient.system.session;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSession;
import psdi.webclient.system.runtime.WebClientRuntime;

/**
 * The WebClientSessionManager tracks multiple browser sessions in the client http session.
 * It is used to obtain the UISessionID and the WebClientSession from the current browser session
 *
 */
public class WebClientSessionManager implements HttpSessionBindingListener, Serializable{
   private static final long serialVersionUID = 9020438235045052092L;
   /**
    * UI session id, with the DESIGN_MODE prefix for design windows, mapped to factory id; created
    * by addWebClientSession, so null until the first session is added.
    */
   private Hashtable<String, String> sessionList = null;
   /**
    * From webclient.multibrowsersupport, default true; any value other than "true"
    * (case-insensitive) turns it off.
    */
   private boolean multiSession = true;

   public static final String UISESSIONID = "uisessionid";
   public static final String DESIGN_MODE = "_DM_";
   public static final String HTTPSESSION_KEY = "_WCSM_";
   /**
    * The MXSession of the most recently added session, disconnected once no sessions remain.
    */
   private MXSession mxSession = null;

   public static final String LOST_UISESSIONID = "lostcontext_uisessionid";
   public static final String USER_REFRESH = "user_refresh";

   public static WebClientSessionManager getWebClientSessionManager(HttpSession session){
      return (WebClientSessionManager)session.getAttribute(HTTPSESSION_KEY);
   }

   public WebClientSessionManager(){
      this.multiSession = Boolean.valueOf(WebClientRuntime.getWebClientProperty("webclient.multibrowsersupport", "true"));
   }

   /**
    * Returns a WebClientSession's UISessionID contained in the request
    */
   String getUISessionID(HttpServletRequest request){
      // With multi-browser support off, every request maps to "", so all windows share one entry.
      if(multiSession){
         String uiSessionID = (String)request.getAttribute(UISESSIONID);
         if(uiSessionID == null){
            uiSessionID = request.getParameter(UISESSIONID);
            if(uiSessionID == null){
               // Try and recover from an expired webclientsession by setting the webclientsession id on the request prior to removing from the
               // http session.
               uiSessionID = (String)request.getSession().getAttribute(LOST_UISESSIONID);
               // The recovered id, possibly null, is placed on the request and removed from the
               // HTTP session so it is used only once; USER_REFRESH marks the request as a reload.
               request.setAttribute(UISESSIONID, uiSessionID);
               request.getSession().removeAttribute(LOST_UISESSIONID);
               // setup for reload
               WebClientSession wcs = getWebClientSession(uiSessionID);
               if(wcs != null){
                  wcs.setInFrameset(false);
               }
               request.setAttribute(USER_REFRESH, "true");
            }
         }
         return uiSessionID;
      }
      return "";
   }

   /**
    * Counts only mapped factory ids whose session still exists and is valid; the factory lookup
    * also drops invalid sessions from the factory as a side effect.
    */
   private int getActiveSessionCount(){
      if(this.sessionList != null && ! this.sessionList.isEmpty()){
         Iterator<String> i = this.sessionList.values().iterator();
         int count = 0;
         WebClientSessionFactory factory = WebClientSessionFactory.getWebClientSessionFactory();
         while(i.hasNext()){
            WebClientSession wcs = factory.getWebClientSession(i.next());
            if(wcs != null && wcs.isValid()){
               count++;
            }
         }
         return count;
      }
      return 0;
   }

   public boolean hasSessions(){
      return getActiveSessionCount() > 0;
   }

   public boolean hasMultipleSessions(){
      return getActiveSessionCount() > 1;
   }

   public WebClientSession getWebClientSession(String uisessionid){
      if(uisessionid != null){
         WebClientSession wcs = WebClientSessionFactory.getWebClientSessionFactory().getWebClientSession(uisessionid);
         return wcs;
      }
      return null;
   }

   /**
    * Returns null when the id is not mapped; when it is mapped but the factory no longer has a
    * valid session, the stale entry is removed and a uisession_timeout error is thrown.
    */
   public WebClientSession getWebClientSession(HttpServletRequest request) throws MXException
   {
      String wcsid = null;
      boolean designMode = Boolean.valueOf(request.getParameter("designmode"))
                          || Boolean.valueOf((String)request.getAttribute("designmode"));
      String uisessionid = getUISessionID(request);
      if (uisessionid != null){
         wcsid = sessionList.get((designMode ? DESIGN_MODE : "") + uisessionid);
      }
      if(wcsid != null){
         WebClientSession wcs = WebClientSessionFactory.getWebClientSessionFactory().getWebClientSession(wcsid);
         if(wcs == null){
            sessionList.remove((designMode ? DESIGN_MODE : "") + uisessionid);
            throw new MXApplicationException("jspmessages", "uisession_timeout");
         }
         return wcs;
      }
      return null;
   }

   /**
    * Called from the factory's createSession. When the request carries no UI session id, the
    * factory id is used, unless that key is already taken, in which case the current time in
    * milliseconds is used. Example: factory id "3" with key "3" already present gives an id such
    * as "1700000000000".
    */
   void addWebClientSession(String factoryId, WebClientSession wcs){
      HttpServletRequest request = wcs.getRequest();
      boolean designMode = Boolean.valueOf(request.getParameter("designmode"))
                          || Boolean.valueOf((String)request.getAttribute("designmode"));
      String uisessionid = getUISessionID(request);

      if ( uisessionid == null){
         if(sessionList != null && sessionList.containsKey(factoryId)) {
            uisessionid = Long.toString(System.currentTimeMillis());
         }else {
            uisessionid = factoryId;
         }
         wcs.getRequest().setAttribute(UISESSIONID, uisessionid);
      }
      wcs.setUISessionID(uisessionid);
      // A design window is linked to the normal session registered under the same unprefixed UI id
      // and copies its web replay setting; a normal session is its own original.
      if (designMode){
         wcs.setDesignmode(designMode);
         String origId =  sessionList != null ? sessionList.get(uisessionid) : null;
         WebClientSession origSession = getWebClientSession(origId);
         if(origSession != null) {
            wcs.setOriginalSession(origSession);
            origSession.setDesignModeWebClientSession(wcs);
            wcs.setShowWebReplay(origSession.getShowWebReplay());
         }
      }else {
         wcs.setOriginalSession(wcs);
      }
      boolean automation = Boolean.valueOf(request.getParameter("automation"));
      if (automation) {
         wcs.turnAutomationOn();
      }


      if(sessionList == null){
         sessionList = new Hashtable<String, String>();
      }
      // Each add replaces the stored MXSession with the newest session's.
      setMXSession(wcs.getMXSession());
      // The prefixed key lets a design session coexist with the normal session of the same UI id.
      sessionList.put(designMode ? DESIGN_MODE + uisessionid : uisessionid, factoryId);
   }

   /**
    * Disconnects only when no active session remains; failures are printed, not thrown.
    */
   private void checkCloseMXSession(){
      if(!hasSessions() && this.mxSession != null) {
         try {
            this.mxSession.disconnect();
         }
         catch(Exception e){
            e.printStackTrace();
         }
      }
   }

   public boolean removeWebClientSession(WebClientSession wcs){
      if(wcs != null){
         boolean designMode = wcs.getDesignmode();
         // The removed mapping's factory id goes to the factory, which closes the session; when no
         // mapping existed, the factory receives null and returns false.
         boolean ret = WebClientSessionFactory.getWebClientSessionFactory().removeSession(sessionList.remove((designMode ? DESIGN_MODE : "") + wcs.getUISessionID()));
         checkCloseMXSession();
         return ret;
      }
      return false;
   }

   /**
    * Nothing is needed on bind; all cleanup happens on unbind.
    */
   @Override
public void valueBound(HttpSessionBindingEvent arg0){
   }

   /**
    * Fires when the manager leaves the HTTP session, for example on invalidation: every tracked
    * session is removed from the factory and closed, the map is cleared and the MXSession is
    * disconnected.
    */
   @Override
public void valueUnbound(HttpSessionBindingEvent arg0){
      if(this.sessionList != null && ! this.sessionList.isEmpty()){
         Iterator<String> i = this.sessionList.values().iterator();
         WebClientSessionFactory factory = WebClientSessionFactory.getWebClientSessionFactory();
         while(i.hasNext()){
            factory.removeSession(i.next());
         }
         this.sessionList.clear();
      }
      if(this.mxSession != null){
         try {
            this.mxSession.disconnect();
         }
         catch(Exception e){
            e.printStackTrace();
         }
      }
   }

   void setMXSession(MXSession mxSession){
      this.mxSession = mxSession;
   }



}
