/*
 * Holds the state of one browser UI session and runs each HTTP request through it. handleRequest
 * reads the posted parameters and turns them into events. It then drives those events through
 * handleEvent, which tries the system event handler first, then the target control, and last
 * defaultHandler, which either calls a method on the data bean by reflection or loads a dialog. A
 * stack of application instances is the shared context: its top entry is the current app, and that
 * app's current page receives focus, messages and dialogs. Errors and warnings become message-info
 * tables that are queued and turned into message box pages only when a synchronous request reaches
 * rendering, and a pending box pauses the event queue. Around this sit long operations run through
 * an AsyncProcess, render throttling for asynchronous requests, lookups against the server
 * session's application and message sets, start-center caches, and expiry checks; close releases
 * all of it once the session is unbound or cleaned up.
 */
package psdi.webclient.system.session;

import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.rmi.ConnectException;
import java.rmi.MarshalException;
import java.rmi.RemoteException;
import java.rmi.ServerError;
import java.rmi.ServerException;
import java.rmi.UnknownHostException;
import java.rmi.UnmarshalException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.NavigableMap;
import java.util.Properties;
import java.util.Queue;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Stack;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import psdi.app.ticket.TicketRemote;
import psdi.app.workorder.WORemote;
import psdi.mbo.MaxMessage;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.ProfileRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.server.MXServerRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationWarningException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.util.MXExceptionMediator;
import psdi.util.MXRequiredFieldException;
import psdi.util.MXSession;
import psdi.util.Version;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;
import psdi.webclient.beans.common.SpellingSessionAdapter;
import psdi.webclient.beans.servicedesk.TicketAppBean;
import psdi.webclient.beans.workorder.WOAppBean;
import psdi.webclient.controls.Messagebox;
import psdi.webclient.controls.Table;
import psdi.webclient.controls.TableDetails;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.BaseInstance;
import psdi.webclient.system.controller.ComponentInstance;
import psdi.webclient.system.controller.ContainerErrorInfo;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.ESigLoginException;
import psdi.webclient.system.controller.EventHandlerInterface;
import psdi.webclient.system.controller.EventQueue;
import psdi.webclient.system.controller.MXApplicationLiteralWarningException;
import psdi.webclient.system.controller.MXGenericException;
import psdi.webclient.system.controller.PageInstance;
import psdi.webclient.system.controller.RequestManager;
import psdi.webclient.system.controller.SessionContext;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.AppDescriptor;
import psdi.webclient.system.runtime.LibraryDescriptor;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.runtime.WebReplayHandler;
import psdi.workflow.WorkflowDirector;

/**
 * Implements the HTTP session binding listener so that removing this object from its HTTP session
 * calls close through valueUnbound.
 */
public class WebClientSession implements HttpSessionBindingListener {

	private HttpSession httpSession;
	private HttpServletRequest request;
	private HttpServletResponse response;
	private MXSession mxSession;
	private Properties systemProperties;

	private Map<Integer, Hashtable<String, String>> moduleMap;
	private Set<String> userApps;
	/**
	 * One cursor over the application set is shared by the lookup methods below. Each lookup moves
	 * it to the first row and resets it in a finally block, so two lookups must not run over it at
	 * the same time.
	 */
	private MboSetRemote maxAppsSet;
	private Map<Integer, Map<String, String>> sysOptionMap;
	private Map<Integer, Map<String, String>> reportsMap;

	/**
	 * Top of the stack is the current app, and most methods read the app from here through
	 * getCurrentApp. close sets the field to null, after which the stack accessors behave as if no
	 * app is open.
	 */
	private Stack<AppInstance> appStack = new Stack<AppInstance>();
	/**
	 * Created by handleRequest through getEventQueue and cleared after each request's event loop,
	 * so events never carry over to the next request.
	 */
	private EventQueue eventQueue;
	private WebClientEvent currentEvent;
	/**
	 * The event built from the request's own event parameter. It is kept apart from the setvalue
	 * or follow-up events handled in the same request, and focus handling and the field help
	 * dialog read it.
	 */
	private WebClientEvent originalEvent;
	private ControlInstance currentEventHandler;

	private String eventLog;

	/**
	 * Reset to 1 at the start of every request's loop. Handlers set it to 0 or 1 to record how the
	 * last step ended.
	 */
	private int eventState = 1;
	private int debuglevel = 0;

	private int debugDockLeft = 0;
	private int debugDockTop = 0;

	/**
	 * Stays at -1 unless the user agent contains MSIE and a version could be parsed after it.
	 */
	private double IEVersion = -1;

	boolean perfStat = false;

	private ArrayList<MXException> warningList;

	private MboSetRemote maxMessageMboSet;

	private SpellingSessionAdapter spellSessionAdapter;

	// check if the current longOp is invoked from a component
	private ComponentInstance longOp;

	/**
	 * Holds events queued while message boxes are pending. pauseQueue fills it and unPauseQueue
	 * moves its events back into eventQueue.
	 */
	private EventQueue pausedQueue;

	private boolean automationOn;

	/**
	 * Message-info tables waiting to become message box pages at render time. While this is
	 * non-null, isQueuePaused reports true, so queueEvent diverts new events to pausedQueue.
	 */
	private Queue<Map<String, String>> messageBoxQueue;

	/**
	 * The long operation currently in progress. Null means none, and every long-op query method
	 * treats null as "nothing running".
	 */
	private AsyncProcess runnableObj;

	/**
	 * Once false, it stays false: isValid only recomputes it while it is still true, and close
	 * also clears it.
	 */
	private boolean valid = true;
	// messagebox options
	public static final int MSG_BTNCLOSE = 0x01;
	/**
	 * The button options are distinct bits so they can be combined; for example, MSG_BTNYES |
	 * MSG_BTNNO is 8 + 16 = 24. handleDialogOK compares a message return of 4, which is
	 * MSG_BTNCANCEL.
	 */
	public static final int MSG_BTNOK = 0x02;
	public static final int MSG_BTNCANCEL = 0x04;
	public static final int MSG_BTNYES = 0x08;
	public static final int MSG_BTNNO = 0x10;

	// browser agents
	public static final int AGENT_IE = 0;
	/**
	 * Agent codes run from 0 to 4 and are stored in userAgent, where -1 means the header has not
	 * been read yet.
	 */
	public static final int AGENT_FIREFOX = AGENT_IE + 1;
	public static final int AGENT_CHROME = AGENT_IE + 2;
	public static final int AGENT_SAFARI = AGENT_IE + 3;
	public static final int AGENT_OPERA = AGENT_IE + 4;

	// message display method
	public static final String DISPLAYMETHOD_STATUS = "STATUS";
	public static final String DISPLAYMETHOD_MSGBOX = "MSGBOX";

	// dialog save modes
	public static final String SAVEMODE_ONLOAD = "ONLOAD";
	public static final String SAVEMODE_ONUNLOAD = "ONUNLOAD";
	public static final String SAVEMODE_ONLOADUNLOAD = "ONLOADUNLOAD";
	/**
	 * Property naming the event handler class; setSystemEventHandler falls back to the built-in
	 * SystemEventHandler when this property is unset.
	 */
	private static final String SYSTEM_EVENT_HANDLER = "webclient.systemeventhandler";

	// cached goto menu
	public ControlInstance gotoMenu;

	private boolean portalmode;
	private boolean tipportalmode;
	/**
	 * Built with this session at construction; close sets it to null.
	 */
	private SessionContext adaptorInstance = new SessionContext(this);
	private WorkflowDirector director;
	private WebClientSession origSession;
	private boolean designmode;
	private boolean mxSessionConnected;
	private String uiSessionID;

	private boolean setSessionFound;
	private boolean accessibilityMode;
	private EventHandlerInterface systemEventHandler;
	private String imagePath = "";
	private String cssPath = "";

	private boolean combinedSetValue;

	private boolean allowInSubFrame;
	private boolean messagesOnMainPage;
	/**
	 * Starts true. runLongOp sets it to false, and hasLongOpCompleted then stays false until
	 * setLongOpChecked(true) is called, even if the async work has already finished.
	 */
	private boolean longOpChecked = true;
	private boolean advancedLongOp;
	private boolean webReplayEnabled;
	private WebClientSession designModeWebClientSession;
	/**
	 * Records the last killPopup(boolean) call so that wasPopupKilled can report it later in the
	 * request.
	 */
	private boolean killPop;

	/**
	 * A concurrent map, so it rejects null keys and values; setStartCenterCache ignores nulls for
	 * that reason.
	 */
	private ConcurrentHashMap<String, Object> startCenterCacheMap = new ConcurrentHashMap<String, Object>();

	// default skin
	private String skin = "classic";
	private boolean skinSet;
	private String maximoBaseUrl;
	private String maximoContextUrl;
	private String proxyBaseUrl;
	private String proxyContextUrl;
	private String portalMsg = "";
	private String lastPortalMsg = "";
	private boolean contextChanged;
	private String defaultFormat;
	/**
	 * Skin names whose images are marked as preloaded; an empty skin name is stored under
	 * "classic".
	 */
	private Hashtable<String, String> cachedSkins = new Hashtable<String, String>();
	private Date timeStamp;
	/**
	 * Milliseconds of inactivity before the session counts as timed out; the default 1,800,000 is
	 * 30 minutes, and any value below 1 turns the check off.
	 */
	private long timeoutInterval = 1800000;

	/**
	 * Shorter timeout in milliseconds, used only while useLeftContext is on; 0 turns it off.
	 */
	private long leftContextInterval = 0;
	private boolean useLeftContext = false;
	private String factoryId;
	private boolean mobile;
	private boolean closed;
	private MXLogger uiSessionLogger;
	private int userAgent = -1;
	private AsyncRequestManager asyncManager;
	/**
	 * Counts requests that did not render since the last render. asyncAllowRender compares it with
	 * the configured maximum.
	 */
	private int requestsSinceRender;
	/**
	 * Start time of the current no-render stretch. 0 means it is not running: handleRequest starts
	 * it on the first request after a render, and a render resets it to 0.
	 */
	private long renderTimerStart;

	public static final String REQUESTTYPE = "requesttype";

	public enum RequestType {
		SYNC, ASYNC, HIGHASYNC, NORENDER;

		/**
		 * Matches names without regard to case, so "async" gives ASYNC. An unknown name throws
		 * IllegalArgumentException, which getRequestType catches.
		 */
		public static RequestType valueFor(String type) {
			return RequestType.valueOf(type.toUpperCase());
		}
	}

	/**
	 * Recomputed from the request parameter each time setRequest runs.
	 */
	private RequestType requestType = RequestType.SYNC;

	/**
	 * The defaults are 15 seconds without a render and 5 non-rendering requests. Server properties
	 * can replace both in asyncAllowRender.
	 */
	private static final int DEFAULT_ASYNCRENDERTIMELIMIT = 15;
	private static final int DEFAULT_MAXASYNCREQUESTSBEFORERENDER = 5;

	/**
	 * Set by gotoApplink through performApplink(true) and read through canPerformApplink.
	 */
	private boolean performApplink;
	/**
	 * Set on XHR requests that reached rendering, so that processRender performs the deferred
	 * render exactly once.
	 */
	private boolean allowRender;
    private boolean inFrameset;
    
    private ContainerErrorInfo sfExceptionInfo;
    private ContainerErrorInfo exceptionInfo;
    private ContainerErrorInfo questionInfo;
    private ContainerErrorInfo warningInfo;
    
    private JSONObject errorIconJSON;
    private ConditionalUIHelper conditionalUIHelper; //responsible for evaluating/tracking conditional UI related entities
	/**
	 * Construct a new WebClientSession without a factory id.
	 */
	public WebClientSession(HttpSession httpSession) {
		// init creates the logger, so the warning check has to come after it.
		init(httpSession, null);

		if (uiSessionLogger.isWarnEnabled()) {
			uiSessionLogger.warn("WARNING:  WebClientSession created without a factory id");
		}
	}

	/**
	 * Package-private entry point that records the factory id, which close and isValid use in
	 * their debug messages.
	 */
	WebClientSession(HttpSession httpSession, String factoryId) {
		init(httpSession, factoryId);
	}

	/**
	 * The logger must exist before anything can log. The event handler and the timeouts are read
	 * from web client properties, and stamp sets the first access time that hasTimedOut measures
	 * from.
	 */
	private void init(HttpSession httpSession, String factoryid) {
		uiSessionLogger = MXLoggerFactory.getLogger("maximo.webclient.uisession");
		this.factoryId = factoryid;
		setHttpSession(httpSession);
		setSystemEventHandler(WebClientRuntime.getWebClientProperty(SYSTEM_EVENT_HANDLER));

		// Set timeoutInteval
		try {
			// Look for a user configured session timeout.
			long newTimeout = Long.parseLong(WebClientRuntime.getWebClientProperty("webclient.webclientsessiontimeout"));

			// A value below 1 disables the webclient session expiration checks.
			if (newTimeout < 1) {
				timeoutInterval = 0;
			} else {
				timeoutInterval = newTimeout * 1000 * 60;
			}
		} catch (NumberFormatException e) {
			// If we don't have a user configured session timeout just use the
			// http session timeout configured in the application server.
			timeoutInterval = (httpSession.getMaxInactiveInterval() * 1000);
		}

		// The async manager is only created when async is enabled. asyncAllowRender only reaches
		// it after checking isAsyncEnabled.
		if (isAsyncEnabled()) {
			asyncManager = new AsyncRequestManager(this);
		}

		stamp();

		// The left-context timeout is in seconds with a default of "60". Portal mode forces "0",
		// so hasTimedOut never applies it there.
		String timeoutStr = WebClientRuntime.getWebClientSystemProperty("webclient.leavecontexttimeout", "60");
		if (getPortalMode()) {
			timeoutStr = "0";
		}

		try {
			// "60" becomes 60,000 ms. If the value does not parse, the interval stays 0, which
			// also turns the check off.
			leftContextInterval = Integer.parseInt(timeoutStr);
			leftContextInterval = leftContextInterval * 1000;
		} catch (Exception ex) {
		}

	}

	/**
	 * Turns the skin name into a relative folder; for example, "abc" gives "skins/abc/". An empty
	 * name gives an empty string, so callers that append "images/" get the base folder.
	 */
	public String getSkin() {
		String tempSkin = getSkinName();
		if (!tempSkin.equals("")) {
			tempSkin = "skins/" + tempSkin;
			if (!tempSkin.endsWith("/"))
				tempSkin = tempSkin + "/";
		}

		return tempSkin;
	}

	/**
	 * Precedence: the current app's own skin, then the session skin unless it is "classic", then
	 * in design mode the skin of the original session. Otherwise the result is "", which stands
	 * for classic.
	 */
	public String getSkinName() {
		String appSkin = getCurrentApp().getSkin();
		if (!WebClientRuntime.isNull(appSkin)) {
			return appSkin;
		}
		String tempSkin = skin;
		// "classic" counts as no skin, so the default look never gets a skins/ folder.
		if (!WebClientRuntime.isNull(tempSkin) && !tempSkin.equals("") && !tempSkin.equalsIgnoreCase("classic")) {
			return tempSkin;
		}
		// A design-mode session inherits the skin of the session it was opened from, if one was
		// linked through setOriginalSession.
		if (getDesignmode()) {
			WebClientSession originalSession = getOriginalSession();
			if (originalSession != null)
				return originalSession.getSkinName();

		}

		return "";
	}

	/**
	 * Returns the adaptor instace
	 * 
	 * @return SessionContext
	 */

	public SessionContext getAdaptorInstance() {
		return adaptorInstance;
	}

	public boolean getMxSessionConnected() {
		return mxSessionConnected;
	}

	public void setMxSessionConnected(boolean flag) {
		mxSessionConnected = flag;
	}

	/**
	 * True only when a server session exists and reports itself connected; getSystemProperty and
	 * the license methods use this check to avoid remote calls.
	 */
	public boolean isConnected() {
		if (mxSession != null && mxSession.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A skin request parameter always replaces the session skin. Without one, the system property
	 * is read only once, tracked by skinSet. In both cases the default format is reset to null,
	 * and a null skin becomes "".
	 */
	public void applySkin() {
		String newSkin = getRequest().getParameter("skin");
		if (newSkin != null) {
			if (skin.equalsIgnoreCase("new"))
				skin = "";
			skin = newSkin;
			setDefautlFormat(null);
			skinSet = true;
		} else if (!skinSet) {
			skin = WebClientRuntime.getWebClientSystemProperty("mxe.webclient.skin");
			setDefautlFormat(null);
			skinSet = true;
		}
		if (skin == null)
			skin = "";
	}

	/**
	 * Detection runs only once per session because userAgent stays at or above 0 afterwards.
	 * Chrome user agents also contain "Safari", so CHROME has to be tested before SAFARI.
	 */
	private void setUserAgent(HttpServletRequest request) {
		if (userAgent < 0) {
			String agent = request.getHeader("User-Agent");

			if (agent.toUpperCase().indexOf("MSIE") > -1) {
				userAgent = AGENT_IE;
				int verLoc = agent.indexOf("MSIE");
				try {
					// Takes the three characters after "MSIE ": "MSIE 8.0;" gives "8.0" = 8.0, and
					// "MSIE 10.0" gives "10.", which parses to 10.0.
					if (verLoc >= 0)
						IEVersion = Double.parseDouble(agent.substring(verLoc + 5, verLoc + 8));
				} catch (Exception ex) {
					System.out.println("Warning: Could not correctly detect IE version");
				}
			} else if (agent.toUpperCase().indexOf("FIREFOX") > -1) {
				userAgent = AGENT_FIREFOX;
			} else if (agent.toUpperCase().indexOf("CHROME") > -1) {
				userAgent = AGENT_CHROME;
			} else if (agent.toUpperCase().indexOf("SAFARI") > -1) {
				userAgent = AGENT_SAFARI;
			} else if (agent.toUpperCase().indexOf("OPERA") > -1) {
				userAgent = AGENT_OPERA;
			}
		}
	}

	/**
	 * An undetected agent (-1) is reported as "IE", the same as the first case.
	 */
	public String getUserAgentName() {
		switch (userAgent) {
		case AGENT_IE:
			return "IE";

		case AGENT_FIREFOX:
			return "FIREFOX";

		case AGENT_CHROME:
			return "CHROME";

		case AGENT_SAFARI:
			return "SAFARI";

		case AGENT_OPERA:
			return "OPERA";

		default:
			return "IE";
		}
	}

	/**
	 * Reduces the agent to two families: IE stays "IE" and everything else, undetected included,
	 * becomes "FIREFOX".
	 */
	public String getUserAgentReplacement() {
		switch (userAgent) {
		case AGENT_IE:
			return "IE";

		default:
			return "FIREFOX";
		}
	}

	public int getUserAgent() {
		return userAgent;
	}

	/**
	 * Decides whether the current request is allowed to render, based on its
	 * request type, pending asynchronous requests and the configured render
	 * limits.
	 */
	private boolean asyncAllowRender() {
		// NORENDER and HIGHASYNC requests never render. SYNC and any other type always render.
		// Only ASYNC requests go through the time and count limits below.
		switch (requestType) {
		case NORENDER:
		case HIGHASYNC: {
			return false;
		}
		case ASYNC: {
			// Without async support an ASYNC request is handled like a synchronous one, so it must
			// be allowed to render.
			if (!isAsyncEnabled()) {
				// Rendering must be allowed when running synchronously
				return true;
			}

			try {
				// The current request and response are saved before high-priority requests are
				// processed and set again afterwards. Setting them again also recomputes
				// requestType, so the checks below read this request's values.
				HttpServletRequest req = getRequest();
				HttpServletResponse res = getResponse();

				asyncManager.processHighPriorityRequests();

				setRequest(req);
				setResponse(res);

			} catch (InterruptedException e) {
				// An interrupted wait counts as one more request that did not render.
				e.printStackTrace();
				requestsSinceRender += 1;
				return false;
			}

			// No low priority requests are waiting, rendering must be
			// allowed.
			if (!asyncManager.hasQueuedLowPriorityRequest()) {
				return true;
			}

			// The default limit is 15 seconds plus the manager's debug delay. A numeric property
			// value replaces the whole sum, and a non-numeric one is ignored.
			int asyncRenderTimeLimit = DEFAULT_ASYNCRENDERTIMELIMIT + asyncManager.debugAsyncSleep;
			String mxe_Webclient_Asyncrendertimelimit = null;
			try {
				mxe_Webclient_Asyncrendertimelimit = MXServer.getMXServer().getProperty("mxe.webclient.asyncrendertimelimit");
			} catch (RemoteException e) {
				e.printStackTrace();
				// Default if exception is to not render
				return false;
			}

			if (!WebClientRuntime.isNull(mxe_Webclient_Asyncrendertimelimit)) {
				try {
					asyncRenderTimeLimit = Integer.parseInt(mxe_Webclient_Asyncrendertimelimit);
				} catch (NumberFormatException nfe) {
				}
			}

			// A limit of 0 makes every ASYNC request render.
			if (asyncRenderTimeLimit == 0) {
				return true;
			}

			// Renders once the limit has passed since renderTimerStart. With 15 seconds and a
			// start at time T, any request at T + 15,000 ms or later renders. A negative limit
			// skips this test.
			if (asyncRenderTimeLimit > 0 && System.currentTimeMillis() >= (renderTimerStart + (asyncRenderTimeLimit * 1000))) {
				return true;
			}

			// The default maximum is 5; a numeric property value replaces it.
			int maxAsyncRequestsBeforeRender = DEFAULT_MAXASYNCREQUESTSBEFORERENDER;
			String mxe_Webclient_MaxAsyncRequestsBeforeRender = null;
			try {
				mxe_Webclient_MaxAsyncRequestsBeforeRender = MXServer.getMXServer().getProperty("mxe.webclient.maxasyncrequestsbeforerender");
			} catch (RemoteException e) {
				e.printStackTrace();
				// Default if exception is to not render
				return false;
			}

			if (!WebClientRuntime.isNull(mxe_Webclient_MaxAsyncRequestsBeforeRender)) {
				try {
					maxAsyncRequestsBeforeRender = Integer.parseInt(mxe_Webclient_MaxAsyncRequestsBeforeRender);
				} catch (NumberFormatException nfe) {
				}
			}

			// A maximum of 0 or less turns off count-based rendering.
			if (maxAsyncRequestsBeforeRender < 1) {
				// Not allowed to render
				return false;
			}

			// With the default of 5, a request that arrives with requestsSinceRender at 4 renders
			// because 5 <= 4 + 1. So at most every fifth waiting async request forces a render.
			if (maxAsyncRequestsBeforeRender <= (requestsSinceRender + 1)) {
				return true;
			}

			return false;
		}

		// SYNC requests always render.
		default:
			return true;
		}
	}

	/**
	 * Handle the current request. This is normally done after the necessary
	 * context is set up using the set... methods.
	 * 
	 * @param request
	 *            The current http request object.
	 * @param response
	 *            The current http response object.
	 */
	public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The request is set first because setRequest also derives requestType, which the rest of
		// this method and asyncAllowRender read.
		setRequest(request);
		setResponse(response);

		setUserAgent(request);
		// The no-render timer starts on the first request after a render. A render sets it back to
		// 0.
		if (renderTimerStart == 0) {
			renderTimerStart = System.currentTimeMillis();
		}

		// When the client reports that the connection warning was closed, a running long op
		// records that in the HTTP session. If the long op has finished instead, it is cleaned up
		// and the mark is removed.
		String connectionwarningclosed = request.getParameter("conectionwarningclosed");
		if (connectionwarningclosed != null) {
			HttpSession hsession = request.getSession();
			if (hasLongOpStarted())
				hsession.setAttribute("connectionwarningclosed", true);
			else if (hasLongOpCompleted()) {
				longOpCleanup();
				hsession.removeAttribute("connectionwarningclosed");
			}
		}

		// When webclient.no_xmlcache is true, every full-page (non-XHR) request resets the
		// runtime.
		boolean noXmlCache = Boolean.valueOf(WebClientRuntime.getWebClientProperty("webclient.no_xmlcache")).booleanValue();
		PageInstance currentPage;

		WebClientEvent event = null;

		String eventType = request.getParameter("event");

		String designMode = request.getParameter("designmode");

		String subFrame = request.getParameter("allowinsubframe");
		// The mobile flag follows the parameter whenever the parameter is present, so it can be
		// switched on or off.
		if (!WebClientRuntime.isNull(request.getParameter("mobile"))) {
			mobile = Boolean.valueOf(request.getParameter("mobile"));
		}

		// allowInSubFrame and design mode are only ever switched on here; a later request without
		// the parameter leaves them set.
		if (!WebClientRuntime.isNull(subFrame) && subFrame.equalsIgnoreCase("true")) {
			allowInSubFrame = true;
		}

		if (designMode != null && designMode.equalsIgnoreCase("true")) {
			setDesignmode(true);
		}

		boolean xhrRequest = RequestManager.isXHRRequest(request);

		if (!xhrRequest && noXmlCache) {
			WebClientRuntime.getWebClientRuntime().reset();
		}

		// appname feeds the performance-data keys below, and stays "none" when no app is open.
		AppInstance currentApp = getCurrentApp();

		String appname = "none";
		if (currentApp != null) {
			appname = currentApp.getId();
			currentPage = currentApp.getCurrentPage();
		} else {
			currentPage = null;
		}

		// On XHR requests the client reports focus and scroll positions. They are stored on the
		// current page so the next render can restore them, and a focused component also gets a
		// setFocus event.
		if (xhrRequest && currentApp != null) {
			eventLog = request.getParameter("eventloginput");
			String currentFocusId = request.getParameter("currentfocus");
			if (!WebClientRuntime.isNull(currentFocusId)) {
				// parseParamForRow splits the posted id into the id and a row. getOrigId maps the
				// client-side id back to the component's own id.
				String[] focusInfo = WebClientRuntime.parseParamForRow(this, currentFocusId);
				String originalCurrentFocusId = currentApp.getOrigId(focusInfo[0]);
				if (currentPage.getComponentInstance(focusInfo[0]) != null) {
					handleEvent(new WebClientEvent("setFocus", originalCurrentFocusId, "", "", this));
				}
				currentPage.put("currentfocusid", originalCurrentFocusId);
				currentPage.put("currentfocusrow", focusInfo[1]);
			}
			String scrollTop = request.getParameter("scrolltoppos");
			String scrollLeft = request.getParameter("scrollleftpos");

			if (!WebClientRuntime.isNull(scrollTop) && !WebClientRuntime.isNull(scrollLeft)) {
				currentPage.put("scrolltoppos", scrollTop);
				currentPage.put("scrollleftpos", scrollLeft);
			}
			request.setAttribute("uisessionid", getUISessionID());
		}

		// The changed component's id is stored on the page after any row marker has been removed
		// from it.
		String[] changedInfo = WebClientRuntime.parseParamForRow(this, request.getParameter("changedcomponentid"));
		String changedId = changedInfo[0];
		String changedRow = changedInfo[1];
		changedId = WebClientRuntime.removeRowMarker(changedId);
		if (currentApp != null && !WebClientRuntime.isNull(changedId)) {
			changedId = currentApp.getOrigId(changedId);
			currentPage.put("changedcomponentid", changedId);
		}

		String changedValue = request.getParameter("changedcomponentvalue");

		// Row of the target, if the client sent one.
		String[] idAndRow = WebClientRuntime.parseParamForRow(this, request.getParameter("targetid"));
		String row = idAndRow[1];

		// A setvalue without a row takes the current row of the enclosing table when the changed
		// control sits in table details.
		if (row == null && eventType != null && eventType.equals("setvalue")) {
			row = fixRowForTableDetails(changedId);
		}
		String additionalEvent = request.getParameter("additionalevent");
		String additionalEventValue = request.getParameter("additionaleventvalue");
		// Commas are stripped before parsing; for example, "1,234" becomes 1234.
		long uniqueid = -1;
		String tempstr = request.getParameter("uniqueid");
		if (!WebClientRuntime.isNull(tempstr)) {
			tempstr = tempstr.replaceAll(",", "");
			uniqueid = Long.valueOf(tempstr).longValue();
		}
		// A debug parameter replaces the session debug level, which printDebugMessage and
		// gotoApplink then use.
		tempstr = request.getParameter("debug");
		if (!WebClientRuntime.isNull(tempstr)) {
			tempstr = tempstr.replaceAll(",", "");
			int newLevel = Integer.parseInt(tempstr);
			debuglevel = newLevel;
		}

		// if there is a setvalue to handle, add that to q and make it first
		if (!WebClientRuntime.isNull(changedId) && !eventType.equals("setvalue")) {
			// we want initialize and setvalue to both be handled, but
			// setvalue first
			event = new WebClientEvent("setvalue", changedId, changedValue, changedRow, this);
			combinedSetValue = true;
		} else {
			// Without a combined setvalue, focus is set from the posted current focus with its row
			// forced.
			try {
				if (currentApp != null)
					setFieldFocus(currentApp.getOrigId(request.getParameter("currentfocus")), true);
			} catch (Exception mex) {
				mex.printStackTrace();
			}
		}

		String targetId = null;
		// Builds the request's own event with the creating instance found on the current page. The
		// page stack is also searched when the current page is not modal.
		if (eventType != null) {

			targetId = idAndRow[0];
			if (WebClientRuntime.isNull(targetId)) {
				targetId = request.getParameter("targetid");
			}

			String value = request.getParameter("value");
			BaseInstance creatingInstance = null;
			if (currentApp != null && currentApp.getCurrentPage() != null) {
				targetId = currentApp.getOrigId(targetId);
				creatingInstance = locateNonModalTarget(currentApp, currentApp.getCurrentPage(), targetId, currentApp.getCurrentPage().getProperty("modal").equals("false"));
			}
			WebClientEvent nextEvent = new WebClientEvent(eventType, targetId, value, row, additionalEvent, additionalEventValue, uniqueid, this, creatingInstance);
			originalEvent = nextEvent;
			// With a setvalue pending, the request event is queued so it is popped right after the
			// setvalue; otherwise it is handled directly.
			if (event != null) {
				// we've got the setvalue on the stack, this is second so it gets popped next on the queue
				queueEvent(nextEvent);
            } else {
				// only one event, bounce through the queue though
				event = nextEvent;
			}
        } else if (!designmode || currentApp == null) {
			// no event in the request: start with the login event (a design-mode page keeps the
			// application of its canvas, drawn below)
			event = getLoginEvent();
        }
		// event is null when a design-mode request with an open app carries no event, or when
		// getLoginEvent has already redirected the response and returned null.
		if (event != null) {

			// Web replay start-up may finish the request by itself, in which case nothing else
			// runs.
			if (WebReplayHandler.isEnabled()) {
				automationOn = true;
				boolean exit = WebReplayHandler.handleStartupProcessing(this, request, response);
				if (exit) {
					return;
                }
            }
			// The queue is stored in the field here, so events queued by handlers during the loop
			// go to the same queue the loop pops from.
			eventQueue = getEventQueue();
			int handlerStatus = 2;

			// Each request starts its event loop with the event state at 1.
			setEventState(1);

			HttpSession session = request.getSession();
			// The request's event and target go into the HTTP session because the performance-data
			// methods build their keys from them.
			session.setAttribute("requestevent", eventType);
			session.setAttribute("requesttarget", (targetId == null) ? "none" : targetId);

			// Performance figures for this app, event and target are reset before the loop adds
			// new timings.
			clearPerformanceDataHASH(appname);

			// A popup page is dismissed before handling when the request opens a menu or targets
			// something that is not on the popup.
			killPopup(originalEvent);

			// Handles the first event, then pops queued events one after another. A handler status
			// of 0 ends the loop, and the clear below drops any events left in the queue.
			do {
				long estartTime = System.currentTimeMillis();
				handlerStatus = handleEvent(event);
				currentApp = getCurrentApp();
				// After the request's own event, unless a container has claimed focus, focus moves
				// to that event's target when the handler returned 0, and otherwise back to the
				// field the client reported as focused.
				if (event == originalEvent && currentApp != null && currentApp.getCurrentPage().get("focuscontainerid") == null) {
					try {
						if (handlerStatus != 0)
							setFieldFocus(currentApp.getOrigId(request.getParameter("currentfocus")));
						else {
							setFieldFocus(currentApp.getOrigId(originalEvent.getTargetId()));
                        }
					} catch (Exception mex) {
						System.out.println("Warning: handleEvent setFieldFocus with exception :" + mex.getMessage());
						mex.printStackTrace();
					}
                }
				long eendTime = System.currentTimeMillis();
				// Each handled event's duration is added to the performance data under its type.
				setPerformanceDataHASH("AEVENTQUE HIGHLEVEL  {" + event.getType() + " }", eendTime - estartTime);

			} while (((event = eventQueue.pop()) != null) && (handlerStatus != 0));
			eventQueue.clear();

			// Rendering happens only when asyncAllowRender agrees and the last event is absent, or
			// was processed and can render. Rendering resets both no-render counters.
			if (asyncAllowRender() && (getCurrentEvent() == null || (getCurrentEvent().wasProcessed() && getCurrentEvent().canRender()))) {
				requestsSinceRender = 0;
				renderTimerStart = 0;

				// Warnings and queued message boxes are shown only on synchronous requests, or on
				// any request when async is off, and never while a message box is already the
				// current page.
				if (currentApp != null && !(currentApp.getCurrentPage() instanceof Messagebox) && (!isAsyncEnabled() || requestType == RequestType.SYNC)) {
					handleEvent(new WebClientEvent("showwarnings", getCurrentAppId(), null, this));

					// Each queued message info becomes a message box page. Setting the queue to
					// null afterwards ends the paused state that isQueuePaused reports.
					if (messageBoxQueue != null) {
						while (messageBoxQueue.peek() != null) {
							generateMessageBox(messageBoxQueue.poll());
						}

						messageBoxQueue = null;
					}
				} else if (requestType == RequestType.ASYNC) {
					/*
					 * Clear out the queue for any messagboxes if we are a async request. At the point that we populate the message box
					 * queue we do not know if this call will actually render, so keeping it would let it stack up until some render call
					 * comes through. Async requests should not be creating message boxes.
					 */

					messageBoxQueue = null;
				}

				long rstartTime = System.currentTimeMillis();

				if (currentApp != null) {

					// The stored focus id has its row marker removed so the render sees the plain
					// component id.
					currentPage = currentApp.getCurrentPage();
					String focusId = (String) currentPage.get("currentfocusid");
					if (!WebClientRuntime.isNull(focusId)) {
						focusId = WebClientRuntime.removeRowMarker(focusId);
						currentPage.put("currentfocusid", focusId);
					}

					// XHR requests do not render here; they set allowRender so that processRender
					// performs the render later.
					if (xhrRequest) {
						allowRender = true;
					} else {
						handleEvent(new WebClientEvent("render", currentApp.getId(), getCurrentEvent(), this));
					}
				}

				long rendTime = System.currentTimeMillis();
				setPerformanceDataHASH("RENDER_EVENT  Total Render Processing Time", rendTime - rstartTime);
			}

		} else if (designmode && currentApp != null) {
			handleEvent(new WebClientEvent("render", currentApp.getId(), null, this));
		} else {
			// A request that produced no event counts toward the no-render total, except for
			// HIGHASYNC and NORENDER requests.
			if (requestType != RequestType.HIGHASYNC && requestType != RequestType.NORENDER) {
				requestsSinceRender += 1;
			}
		}

		if (xhrRequest && currentApp != null) {
			// A long-op check that cannot render stops the page from moving focus.
			if (getCurrentEvent().getType().equals("longopcheck") && getCurrentEvent().canRender() == false) {
				getCurrentPage().stopFocus();
			}
			request.setAttribute("uisessionid", getUISessionID());
		}

		// XHR responses are written by including response.jsp, except for HIGHASYNC and NORENDER
		// requests.
		if (xhrRequest && requestType != RequestType.HIGHASYNC && requestType != RequestType.NORENDER) {
			request.getSession().getServletContext().getRequestDispatcher("/webclient/common/response.jsp").include(request, response);
		}

		// Page beans stored during this request are released before the request ends.
		if (currentApp != null) {
			currentApp.clearStoredPageBeans();
		}

		// Per-request state is reset so the next request starts clean: the combined-setvalue flag,
		// user input held on the server, and web replay launch handling.
		combinedSetValue = false;

		clearUserInput();

		if (WebReplayHandler.isEnabled()) {
			WebReplayHandler.handleLaunchProcessing(request, response);
        }
	}

	/**
	 * Looks for targetId first as a component and then as a control on the given page. With
	 * walkPages set, it repeats that search on each page in the app's page stack with walking
	 * turned off, so it never recurses more than one level. Returns null when nothing matches.
	 */
	private BaseInstance locateNonModalTarget(AppInstance app, PageInstance page, String targetId, boolean walkPages) {
		BaseInstance target = page.getComponentInstance(targetId);
		if (target != null) {
			return target;
		}
		target = page.getControlInstance(targetId);
		if (target != null) {
			return target;
		}

		if (walkPages) {
			for (PageInstance stackPage : app.getPageStack()) {
				if (stackPage != null) {
					target = locateNonModalTarget(app, stackPage, targetId, false);
					if (target != null) {
						return target;
					}
				}
			}
			return target;
		}
		return target;

	}

	/**
	 * Print all http headers. Useful for debugging.
	 * 
	 * @param request
	 *            The current http request object.
	 */
	protected void printHttpHeaders(HttpServletRequest request) {
		// Prints every header name and value to standard output.
		Enumeration<String> headerNames = request.getHeaderNames();
		while (headerNames.hasMoreElements()) {
			String headerName = headerNames.nextElement();
			System.out.println();
			System.out.println(headerName);
			System.out.println("   :" + request.getHeader(headerName));
		}
	}

	// gets all form and/or query parameters
	protected void printRequestParameters(HttpServletRequest request) throws IOException {
		// Prints nothing unless the debug level is above 0. A parameter with several values prints
		// as a list; for example, a with values 1 and 2 prints "a = [1,2]".
		if (debuglevel > 0) {
			System.out.println("Request Parameters:");
			Enumeration<String> e = request.getParameterNames();
			while (e.hasMoreElements()) {
				String key = e.nextElement();
				String value = "";
				String[] values = request.getParameterValues(key);
				if (values.length > 1) {
					value = "[";
					for (int i = 0; i < values.length; i++) {
						value += values[i];
						if (i + 1 < values.length) {
							value += ",";
                        }
                    }
					value += "]";
                } else
					value = values[0];
				System.out.println("\t" + key + " = " + value);

            }
        }
	}

	// need to check if we should include a row for this event
	// (if it's for a control in a table detail). This
	// should only happen for a setvalue event.
	public String fixRowForTableDetails(String compId) {
		// Returns null unless the component is on table details. In that case it walks up the
		// parents, replacing each component with its control, until it reaches a tabledetails
		// instance. The row is then the current row of the data bean of the table above it, as a
		// string.
		if (WebClientRuntime.isNull(compId)) {
			return null;
		}
		String row = null;
		ComponentInstance changedComponent = getCurrentApp().getCurrentPage().getComponentInstance(compId);

		if (changedComponent != null) {
			ControlInstance changedControl = changedComponent.getControl();

			if (changedControl.getProperty("ontabledetails").equals("true")) {
				BaseInstance parent = changedControl.getParentInstance();

				while (parent != null && !parent.getType().equals("tabledetails")) {
					parent = parent.getParentInstance();

					if (parent instanceof ComponentInstance) {
						parent = ((ComponentInstance) parent).getControl();
                    }
                }
				if (parent instanceof TableDetails) {
					row = ((Table) parent.getParentInstance()).getDataBean().getCurrentRow() + "";
				}

			}
		}
		return row;

	}

	/**
	 * The URL is cached once it is non-empty, so later calls skip building it.
	 */
	public String getProxyRequestContextURL() {
		if (proxyContextUrl != null) {
			return proxyContextUrl;
        }

		String urlCtx = "";
		String baseURL = getProxyBaseURL();

		try {
			urlCtx = baseURL + "/ibm/MaximoIntegration/ProxyServlet";

		} catch (Exception e) {
			e.printStackTrace();
			urlCtx = baseURL;
		}

		if (!urlCtx.equals("")) {
			proxyContextUrl = urlCtx;
        }
		return urlCtx;
	}

	/**
	 * Host, port and protocol headers take precedence over the values of the receiving server. The
	 * port is dropped when the host already carries one or the port is 80 or 443. The result is
	 * cached.
	 */
	public String getProxyBaseURL() {

		if (proxyBaseUrl != null) {
			return proxyBaseUrl;
        }

		String url = "";
		try {
			String hostName = getRequest().getServerName();
			String hostPort = getRequest().getServerPort() + "";
			String hostProtocol = getRequest().getScheme();

			// Host, port and protocol headers set in the request take precedence
			// over the values of the server that received it.

			if (getRequest().getHeader("Host") != null) {
				hostName = getRequest().getHeader("Host");
            }

			if (getRequest().getHeader("portNumber") != null) {
				hostPort = getRequest().getHeader("portNumber");
            }

			if (getRequest().getHeader("hostProtocol") != null) {
				hostProtocol = getRequest().getHeader("hostProtocol");
            }

			// The last colon only counts as a port separator when it comes after any closing
			// bracket. So "[::1]:9080" keeps its own port, while "[::1]" or "host" with port 9080
			// gets ":9080" appended.
			if (hostName.lastIndexOf(':') > hostName.lastIndexOf(']')) {
				hostPort = "";
			} else if (!hostPort.equals("443") && !hostPort.equals("80")) {
				hostPort = ":" + hostPort;
            } else {
				hostPort = "";
            }

			url = hostProtocol + "://" + hostName.trim() + hostPort.trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// url is never null here, so even the empty string left by an exception is cached.
		if (url != null) {
			proxyBaseUrl = url;
        }

		return url;
	}

    public String getPortalMsg() {
		return portalMsg;
	}

	public void setPortalMsg(String aMsg) {
		// Empty messages and a repeat of the last accepted message are ignored; for example, "A",
		// "A" keeps one message, while "A", "B", "A" accepts all three.
		if (!aMsg.equals("") && !aMsg.equals(lastPortalMsg)) {
			portalMsg = aMsg;
			lastPortalMsg = portalMsg;
		}
	}

	public boolean getContextChanged() {
		return contextChanged;
	}

	public void setContextChanged(boolean aBool) {
		contextChanged = aBool;
	}

	/**
	 * Turns the workflow director's next direction into a message box with no button options, then
	 * clears the directions so they are shown once. Always returns 1.
	 */
	public int showwfinfo() {
		WorkflowDirector director = getWorkflowDirector();

		if (director.getNextDirectionBody() != null) {
			Hashtable<String, String> messageInfo = new Hashtable<String, String>();
			String title = director.getNextDirectionTitle();
			if (title == null)
				title = "";
			messageInfo.put("label", title);
			messageInfo.put("value", director.getNextDirectionBody());
			messageInfo.put("options", "0");
			messageInfo.put("displaymethod", DISPLAYMETHOD_MSGBOX);
			director.clearDirections();

			generateMessageBox(messageInfo);
		}
		return 1;
	}

	/**
	 * This is a wrapper method for setFieldFocus that is to be used in a exception case when we want to ensure focus does get set to the field in question.
	 * 
	 * @param currentFocusId
	 * @param forceRow
	 */
	public void setErrorFieldFocus(String currentFocusId, boolean forceRow) {
		// Same as setFieldFocus with a row flag, except that the reflection exceptions are printed
		// instead of thrown.
		try {
			setFieldFocus(currentFocusId, forceRow);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	void setFieldFocus(String currentFocusId) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		setFieldFocus(currentFocusId, false);
	}

	/**
	 * Records the focused component and its row on the page that owns the component and, when
	 * forceRow is set, makes the table focus that row. Then it fires setFocus on the component if
	 * the current page has it. Nothing happens without a current app or a focus id.
	 */
	void setFieldFocus(String currentFocusId, boolean forceRow) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		String[] focusIdAndRow = null;
		if (getCurrentApp() != null && !WebClientRuntime.isNull(currentFocusId)) {
			focusIdAndRow = WebClientRuntime.parseParamForRow(this, currentFocusId);

			// Only a component found on the current page is recorded with its row. If the id could
			// not be split, the raw id is recorded and any old row is removed so the two never
			// disagree.
			if (focusIdAndRow[0] != null) {
				ComponentInstance focusComp = getCurrentApp().getCurrentPage().getComponentInstance(focusIdAndRow[0]);
				if (focusComp != null) {
					focusComp.getPage().put("currentfocusid", focusIdAndRow[0]);
					focusComp.getPage().put("currentfocusrow", focusIdAndRow[1]);
					currentFocusId = focusIdAndRow[0];
				}
			} else {
				getCurrentApp().getCurrentPage().put("currentfocusid", currentFocusId);
				getCurrentApp().getCurrentPage().remove("currentfocusrow");
			}
			// forceRow also records the row as forcedfocusrow on the page, even when no table row
			// component was found.
			if (forceRow) {
				ComponentInstance currentFoc = getCurrentApp().getCurrentPage().getComponent(currentFocusId);
				if (currentFoc != null && currentFoc.isOnTableRow()) {
					Table table = currentFoc.getControl().getTableControl();
					if (table != null)
						table.forceFocusRow(focusIdAndRow[1]);
				}
				getCurrentApp().getCurrentPage().put("forcedfocusrow", focusIdAndRow[1]);
			}

			if (getCurrentApp().getCurrentPage().getComponentInstance(currentFocusId) != null)
				getCurrentApp().getCurrentPage().getComponentInstance(currentFocusId).handleEvent(new WebClientEvent("setFocus", currentFocusId, "", "", this));
            }
    }

	/**
	 * Level 0 always prints; higher levels print only when the session debug level is at least
	 * that high.
	 */
	public void printDebugMessage(int level, String message) {
		if (level <= debuglevel)
			System.out.println("DEBUG: " + message + " :: ");
	}

	/**
	 * Handle an event.
	 * 
	 * @param event
	 *            The event to handle.
	 * 
	 * @return The status of the event after it has been handled.
	 */
	public int handleEvent(WebClientEvent event) {
		// Starts at 2, which means not handled; handlers return 0 to stop the request's event
		// loop.
		int handlerStatus = 2;

		try {
			if (getCurrentApp() != null) {
				// If the app reports a signature-option flag other than LICENSEKEY for this event,
				// a new event named after the flag is queued in place of this one. It carries this
				// event and the flag's value, and 2 is returned without handling this event.
				Map<String, String> sigOptionFlags = getCurrentApp().isSigOptionCheck(event);
				if (sigOptionFlags != null && !sigOptionFlags.isEmpty()) {
					Map.Entry<String, String> sigOptionFlag = sigOptionFlags.entrySet().iterator().next();
					String flagName = sigOptionFlag.getKey();
					if (flagName.equals("LICENSEKEY") == false) {
						String row = Integer.toString(event.getRow());
						Object[] newEventValue = { event, sigOptionFlag.getValue() };
						WebClientEvent newEvent = new WebClientEvent(flagName, event.getTargetId(), newEventValue, row, this);

						queueEvent(newEvent);
						return 2;
					}
				}
			}
			if (debuglevel >= 2) {
				printDebugMessage(2, "Handling event: " + event.getType() + ", target=" + event.getTargetId() + ", value=" + event.getValue());
            }
			// The current event is set before dispatch so that handlers, defaultHandler and
			// message code can read it.
			setCurrentEvent(event);
			try {
				// The system handler gets the first chance. A NoSuchMethodException from it means
				// it has no handler for this event, and the target control is tried next.
				handlerStatus = systemEventHandler.handleEvent(event);
			} catch (NoSuchMethodException nsm1) {
				ControlInstance controlInstance = getControlInstance(getCurrentApp().getOrigId(event.getTargetId()));
				try {
					if (controlInstance != null) {
						if (controlInstance.isOnTableRow()) {
							// A table-row control fills in a missing row from its own row number;
							// an empty row number gives -1.
							if (event.getRow() < 0) {
								String rowNum = controlInstance.getRowNum();
								int eventRow = -1;
								if (!WebClientRuntime.isNull(rowNum)) {
									eventRow = Integer.parseInt(rowNum);
								}
								event.setRow(eventRow);
							}
						}

						handlerStatus = controlInstance.handleEvent(event);
					} else if (!(WebClientRuntime.isNull(event.getTargetId()) && WebClientRuntime.isNull(event.getType()))) {
						try {
							printRequestParameters(request);
						} catch (IOException e) {
							e.printStackTrace();
						}
						printDebugMessage(0, "Control " + event.getTargetId() + " could not be found in order to process the " + event.getType() + " event. The default handler will be used.");
					}
				} catch (NoSuchMethodException nsm2) {
				}
				// Events that neither the system handler nor the control handled go to
				// defaultHandler.
				if (handlerStatus == 2) /* not handled */ {
					/* default handler */
					handlerStatus = defaultHandler(event);
				}
			}

		} catch (MXException ex) {
			// An MXException marks the event as handled (status 0) and shows it as a message. An
			// exception wrapped by reflection gets the same treatment only if it wraps an
			// MXException.
			event.setStatus(0);
			this.showMessageBox(event, ex);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException ex) {
			if (ex.getTargetException() instanceof MXException) {
				event.setStatus(0);
				MXException e = (MXException) ex.getTargetException();
				this.showMessageBox(event, e);
            } else {
				ex.printStackTrace();
            }
		}

		// An event that nobody processed is always printed, because printDebugMessage level 0
		// ignores the debug level.
		if (!event.wasProcessed()) {
            try {
				printRequestParameters(request);
            } catch (IOException e) {
				e.printStackTrace();
            }
			printDebugMessage(0, "\n******\n******\n" + "NOTHING HANDLED EVENT:  " + event.getType() + ", target=" + event.getTargetId() + ", value=" + event.getValue() + "\n\n\n");
		} else if (debuglevel >= 2)
			printDebugMessage(2, "DONE handling event: " + event.getType() + ", target=" + event.getTargetId() + ", value=" + event.getValue() + "\n\n*****************\n");

		return handlerStatus;
	}

	/**
	 * The default event handler will handle events for which a handler is not
	 * defined. It calls the method named after the event on the data bean of
	 * the current event handler and otherwise loads the dialog with that id.
	 * 
	 * @param event
	 *            The event to handle.
	 * 
	 * @return int. Status of the event after it has been processed.
	 */
	private int defaultHandler(WebClientEvent event) {

		// The local copy of the design-mode flag keeps the reflective and dialog steps below off
		// in design mode.
		boolean designmode = getDesignmode();
		// A null event or one already handled (status 0) is not handled again.
		if (event == null || event.getEventStatus() == 0)
			return 1;
		// A "designerevent" value is replaced by Boolean true and the event marked handled.
		// Processing still continues to the steps below.
		if (event.getValueString().equals("designerevent")) {
			event.setValue(Boolean.valueOf("true"));
			event.setStatus(0);
		}
		// An exceptionhandled event only needs to be marked handled and stop the loop.
		if (event.getType().equals("exceptionhandled")) {
			event.setStatus(0);
			setEventState(0);
			return 1;
		}

		// Look at the calling eventhandler's datasrc (data bean) for the
		// event method.
		ControlInstance callingEventHandler = getCurrentEventHandler();
		// The bean is found through the datasrc property of the control that is handling the
		// event; without a datasrc, the event stays unhandled (2).
		String dataSrc = callingEventHandler.getProperty("datasrc");

		// Just let this one go. there is no strict rule that soures with no
		// data sources should be able to handle events.
		if (WebClientRuntime.isNull(dataSrc))
			return 2;

		AppInstance app = getCurrentApp();

		DataBean bean = app.getDataBean(dataSrc);

		if (bean != null && !designmode) {
			try {
				// Try to call the method that matches the event name.
				Class<DataBean> beanClass = (Class<DataBean>) ((Object) bean).getClass();
				Method m = beanClass.getMethod(event.getType(), (Class[]) null);

				printDebugMessage(5, "DEFAULT HANDLER handling event: " + event.getType());
				Object retInt = m.invoke(bean, (Object[]) null);
				printDebugMessage(5, "DEFAULT HANDLER DONE handling event: " + event.getType());

				// Warnings collected by the bean during the call are added to the session list and
				// then handled.
				addMXWarnings(bean.getWarnings());
				handleMXWarnings();

				// An Integer result of 2 means the bean did not handle the event, and the search
				// goes on. A result of 1 leaves the event state at 1, and any other value, such as
				// 0, sets it to 0.
				if (retInt instanceof Integer) {
					int ret = ((Integer) retInt).intValue();
					if (ret != 2) {
						event.setStatus(0);
						bean.setLastEventHandled(event);

						setEventState((ret == 1) ? 1 : 0);
						return 1;

					}
				}
			} catch (NoSuchMethodException e) {
				// With no local method, the bean is asked to call a remote method of the same
				// name; if that also does not exist, the search falls through to loading a dialog.
				try {
					// Not a local method, now try to call the remote method
					bean.callRemoteMethod(event.getType());

					clearUserInput();
					event.setStatus(0);
					bean.setLastEventHandled(event);
					setEventState(1);
					return 1;

				} catch (MXException mxe) {
					this.showMessageBox(event, mxe);
				} catch (NoSuchMethodException nsm) {
					// fall down to the dialog lookup
				} catch (RemoteException r) {
					this.showMessageBox(event, "system", "remoteexception", null);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				this.showMessageBox(event, "system", "unknownerror", null);
			} catch (MXException mxe) {
				this.showMessageBox(event, mxe);
			} catch (RemoteException r) {
				this.showMessageBox(event, "system", "remoteexception", null);
			} catch (InvocationTargetException e) {
				event.setStatus(0);

				Throwable t = e.getTargetException();

				// With deep required checking on, the changed control is told the exception was
				// handled before the bean handles the required-field error.
				if (t instanceof MXRequiredFieldException) {
					if (app.deepRequiredEnabled()) {
						// For deep required checking (called on save). Need to
						// mark the control
						// that had the exception with an "exceptionhandled"
						// event.
						sendExceptionHandled(event);
					}
					bean.handleRequiredFieldException((MXRequiredFieldException) t, event);
				} else if (t instanceof MXApplicationWarningException) {
					sendExceptionHandled(event);
					this.showMessageBox(event, (MXApplicationWarningException) t);
				} else if (t instanceof ESigLoginException) {
					this.showMessageBox(event, (ESigLoginException) t);
				} else if (t instanceof MXApplicationYesNoCancelException) {
					this.showMessageBox(event, (MXException) t);
				} else if (t instanceof MXException) {
					sendExceptionHandled(event);
					this.showMessageBox(event, (MXException) t);
				} else {
					MXException mxException = MXExceptionMediator.toMXException(t);
					if (mxException != null) {
						sendExceptionHandled(event);
						this.showMessageBox(event, mxException);
					} else {
						t.printStackTrace();
						this.showMessageBox(event, "system", "unknownerror", null);
					}
				}
				setEventState(0);

				// We got some exception, don't keep looking to find a method to
				// handle the event.
				return 1;
			} catch (RuntimeException e) {
				e.printStackTrace();
				this.showMessageBox(event, "system", "unknownerror", null);
			} finally {
				clearUserInput();
            }
        }

		// Start looking for a dialog now.
		if (loadDialog(event.getType()) != 0 && !designmode) {
			if (bean != null && event.getRow() >= 0) {
				try {
					if (addMXWarnings(bean.getMboSet().getWarnings())) {
						setEventState(0);
						return 1;
					}
				} catch (MXException e) {
					this.showMessageBox(event, e);
					setEventState(0);
					return 1;
				} catch (RemoteException r) {
					this.showMessageBox(event, "system", "remoteexception", null);
				}
			}
			event.setStatus(0);

			return 1;
		}

		return 1;
	}

	/**
	 * Sends exceptionhandled to the control whose value changed in this request. Any failure, such
	 * as the control not being found, is swallowed.
	 */
	private void sendExceptionHandled(WebClientEvent event) {
		try {
			String changedcomponentid = request.getParameter("changedcomponentid");
			if (!WebClientRuntime.isNull(changedcomponentid)) {
				changedcomponentid = getCurrentApp().getOrigId(changedcomponentid);

				ControlInstance changedControl = getCurrentApp().getCurrentPage().getControlInstance(changedcomponentid);
				ComponentInstance changedComponent = getCurrentApp().getCurrentPage().getComponentInstance(changedcomponentid);

				changedControl.handleEvent(new WebClientEvent("exceptionhandled", changedComponent.getProperty("id"), event, this));
            }
		} catch (Throwable t) {
		}
	}

	public boolean hasWorkflowInfo() {
		WorkflowDirector director = getWorkflowDirector();
		// True only when a director exists and has a next direction to show.
		return (director != null && director.getNextDirectionBody() != null);
	}

	/**
	 * Returns the field when it exists, and otherwise a new queue that is not stored;
	 * handleRequest stores the result before its loop.
	 */
	public EventQueue getEventQueue() {

		return (eventQueue == null) ? new EventQueue() : eventQueue;
	}

	/**
	 * Status 1 marks the event as pending. While message boxes are waiting, the event goes to the
	 * paused queue so it runs after the boxes are answered.
	 */
	public void queueEvent(WebClientEvent event) {
		event.setStatus(1);
		if (isQueuePaused() && pausedQueue != null) {
			pausedQueue.push(event);
        } else {
			getEventQueue().push(event);
        }
	}

	/**
	 * Returns the current page id.
	 */
	public String getCurrentPageId() {
		// Id of the current page of the top app, or null with no app open.
		if ((appStack != null) && !appStack.empty()) {
			// the top app on the stack is the currently active app
			AppInstance appInst = appStack.peek();
			return appInst.getCurrentPage().getId();
		}
		return null;
	}

	/**
	 * Returns the current page.
	 */
	public PageInstance getCurrentPage() {
		if ((appStack != null) && !appStack.empty()) {
			// the top app on the stack is the currently active app
			AppInstance appInst = appStack.peek();
			return appInst.getCurrentPage();
		}
		return null;
	}

	public DataBean getDataBean(String beanId) {
		AppInstance app = getCurrentApp();
		if (app != null) {
			return app.getDataBean(beanId);
		} else
			return null;

	}

	/**
	 * Returns the current page if it already has the id. Otherwise it builds a new page from the
	 * app descriptor. Returns null when no app is open or the descriptor has no such dialog.
	 */
	public PageInstance findDialog(String dialogId) {
		if ((appStack != null) && !appStack.empty()) {
			// the top app on the stack is the current active app
			AppInstance appInst = getCurrentApp();
			// First, look if the current page is the same as the one being
			// asked for.
			if (appInst.getCurrentPageId().equals(dialogId))
				return appInst.getCurrentPage();

			// now go looking for it in the app descriptor.
			AppDescriptor ad = appInst.getAppDescriptor();
			Element dialogElement = null;
			boolean isListaction = false;
			// On the list tab a "list_" variant of the dialog is preferred. The dialog counts as a
			// list action when that variant exists or the id already starts with "list_".
			if (appInst.onListTab()) {
				dialogElement = ad.getDialog("list_" + dialogId, this); // look for tab specific first
				if ((dialogElement != null) || dialogId.startsWith("list_")) {
					isListaction = true;
                }
            }
			if (dialogElement == null) {
				dialogElement = ad.getDialog(dialogId, this);
            }
			if (dialogElement != null) {
				// SEARCHMORE gets its clear button replaced through replaceQbeclearButton before
				// the page is built.
				if (dialogId.equalsIgnoreCase("SEARCHMORE")) {
					dialogElement = replaceQbeclearButton(dialogElement);
				}
				// Field help reads the "moreinformation" property from the control behind the
				// request's own event and passes it to addMoreinfoButton.
				if (dialogId.equals("fieldhelp")) {
					ComponentInstance fhComponent = originalEvent.getSourceComponentInstance();
					// get "moreinformation" property from Control Instance on which field help was clicked
					String morehelpstring = fhComponent.getControl().getProperty("moreinformation");
					dialogElement = addMoreinfoButton(dialogElement, morehelpstring);

				}
				PageInstance ret = appInst.createPageInstance(this, dialogElement);
				// A list-action dialog is marked as such unless its own listaction property is
				// explicitly "false".
				if (isListaction && !ret.getProperty("listaction").equalsIgnoreCase("false")) {
					ret.setProperty("listaction", "true");
                }
				return ret;
            }

        }

		return null;
	}

	/**
	 * Starts from the current time in milliseconds and appends a counter from 2 upward until
	 * findControl finds no match. For example, if "123" is taken, it tries "1232", then "1233".
	 * Synchronized so that two threads don't pick the same id.
	 */
	public synchronized String getUniqueId() {
		String uid = Long.toString(System.currentTimeMillis());
		String newId = uid;
		int x = 1;
		while (findControl(newId) != null) {
			x++;
			newId = uid + x;
		}
		return newId;
	}

	/**
	 * Like findDialog, but it reads the dialog from the designer session's current app and builds
	 * the page for that session. The current-page shortcut compares this session's current page
	 * id.
	 */
	public ControlInstance findDialogInDesignerApps(String dialogId) {

		if ((appStack != null) && !appStack.empty()) {
			// the top app on the stack is the current active app
			AppInstance appInst = getDesignModeWebClientSession().getCurrentApp();
			if (getCurrentApp().getCurrentPage().getId().equals(dialogId))
				return appInst.getCurrentPage();
			// now go looking for it in the app descriptor.
			AppDescriptor ad = appInst.getAppDescriptor();
			Element dialogElement = null;

			if (appInst.onListTab())
				dialogElement = ad.getDialog("list_" + dialogId, this); // look for tab specific first
			if (dialogElement == null)
				dialogElement = ad.getDialog(dialogId, this);

			if (dialogElement != null)
				return appInst.createPageInstance(getDesignModeWebClientSession(), dialogElement);
		}

		return null;
	}

	public void setLongOpComponent(ComponentInstance longOp) {
		this.longOp = longOp;
	}

	public ComponentInstance getLongOpComponent() {
		return longOp;
	}

	/**
	 * Load a dialog descriptor.
	 * 
	 * The <code>dialogId</code> parameter is the id which the application descriptor uses to identify the dialog.
	 * 
	 * @param dialogId
	 *            The name of the dialog descriptor to load.
	 * 
	 * @return Return a value indicating the result of operation.
	 */
	public int loadDialog(String dialogId) {

		// Loads without messages or a long-op text.
		return loadDialog(dialogId, false, "");
    }

	/**
	 * Returns 0 when the request is not synchronous or loading failed, 1 when the dialog was shown
	 * or refused with a message, and 2 when no dialog has that id.
	 */
	public int loadDialog(String dialogId, boolean showmessages, String longOpMessage) {

		if (requestType != RequestType.SYNC) {
			// Only sync requests can load a dialog so just ignore this request
			return 0;
		}

		// Find it
		PageInstance dialogInstance = findDialog(dialogId);

		boolean hasAccess = true;
        
        if (dialogInstance != null) {
			// Check license Right
			String licensevalue = dialogInstance.getProperty("licensekey");
			WebClientRuntime wcr = WebClientRuntime.getWebClientRuntime();
			if (!WebClientRuntime.isNull(licensevalue)) {
				hasAccess = wcr.hasLicenseAccess(licensevalue);
            }
            
            
			if (hasAccess == false) {
				showMessageBox("system", "nolicenseforaction", null);
				getCurrentApp().popPage(dialogInstance, true);
				return 1;
			}
            try {
				WebClientEvent currentEvent = getCurrentEvent();
				AppInstance app = getCurrentApp();
				String savemode = dialogInstance.getProperty("savemode");
				// Save modes ONLOAD and ONLOADUNLOAD save the app record before the dialog opens.
				// A failed save removes the dialog again.
				if (savemode.equalsIgnoreCase(SAVEMODE_ONLOAD) || savemode.equalsIgnoreCase(SAVEMODE_ONLOADUNLOAD)) {
					AppBean appBean = (AppBean) app.getAppBean();
                    boolean editHist = false;
					// For the three attachment dialogs, a work order or ticket that is in
					// edit-history mode is put back into that mode after the save.
					if ((dialogId.equals("addfromlibrary") || 
                            dialogId.equals("addnewattachmentfile") || 
                            dialogId.equals("addnewattachmentwww")) &&
								((appBean instanceof WOAppBean && ((WORemote) appBean.getMbo()).isWOInEditHist()) || (appBean instanceof TicketAppBean && ((TicketRemote) appBean
						.getMbo()).isTicketInEditHist()))) {
                        editHist = true;
                    }
                    try {
                        // Messages raised by this save are directed to the main page;
                        // getForceMessagesToMainPage reads and resets the flag.
                        forceMessagesToMainPage(true);
						appBean.SAVE();
					} catch (MXException e) {
						this.showMessageBox(currentEvent, e);
						app.popPage(dialogInstance, true); // Remove dialog on
															// exception
						return 1;
					} catch (RemoteException e) {
						e.printStackTrace();
						return 0;
					}
					if (editHist) {
                        if (appBean instanceof WOAppBean)  {
							((WOAppBean) appBean).EDITHIST();
                        } 
						if (appBean instanceof TicketAppBean) {
							((TicketAppBean) appBean).EDITHIST();
                        } 
					}
				}
				// Data sources are created before the dialog's properties are set and before
				// initialize is sent.
				dialogInstance.broadcastEvent(new WebClientEvent("instantiatedatasrc", dialogId, null, this));
				dialogInstance.setProperty("showmessages", showmessages + "");
				dialogInstance.setProperty("longopmessage", longOpMessage);

				// Check if the OWNING of the dialog errored out
				DataBean dialogBean = dialogInstance.getDataBean();

                try {
					if (dialogBean != null) {
                        dialogBean.getMboSet();
                    }

                } catch (MXException e) {
					this.showMessageBox(currentEvent, e);
					app.popPage(dialogInstance, true); // Remove dialog on
														// exception
					return 1;
				}

				// Only process the initialize event if this is NOT a
				// pop/reselect
                if (dialogInstance.get("popme") == null) {
					dialogInstance.broadcastEvent(new WebClientEvent("initialize", dialogId, null, this));
                }
                
                return 1;

            } catch (Throwable t) {
                t.printStackTrace();
                return 0;
            }
        }
        return 2;
	}

	/**
	 * Load a previously selected dialog descriptor in designer mode. Used to
	 * reselect the dialogs and popups specified for various actions on the list
	 * tab of an application.
	 * 
	 * The <code>dialogId</code> parameter is the id which the generic
	 * application descriptor uses to identify the dialog.
	 * 
	 * 
	 * @param dialogId
	 *            The name of the dialog descriptor to load.
	 * 
	 * @return Return a value indicating the result of operation.
	 */
	public int loadDialogInDesignerApps(String dialogId) {
		// Use the designer session and the dialog list of its app
		WebClientSession wcs = getDesignModeWebClientSession();
		AppInstance app = wcs.getCurrentApp();

		WebClientEvent event = new WebClientEvent("loaddialog", dialogId, null, wcs);
		event.setSourceControl(app);
		wcs.setCurrentEvent(event);
		wcs.setRequest(getRequest());
		wcs.setResponse(getResponse());

		HashMap<String, PageInstance> dialogList = app.getDesignerDialogList();

		if (dialogList != null) {
			PageInstance page = dialogList.get(dialogId.toUpperCase());
			if (page != null && !app.getPageStack().contains(page)) {
				page.remove("popme");
				page.remove("popped");
				page.setNeedsRender(true);
				app.pushPage(page);
				if (page.getDataBean() == null) {
					page.broadcastEvent(new WebClientEvent("instantiatedatasrcdesign", dialogId, null, wcs));
					page.broadcastEvent(new WebClientEvent("initialize", dialogId, null, wcs));
				}
			}
		}
		return 1;
	}

	/**
	 * Search order: the app itself, the dialogs on the page stack by page id, a control on the
	 * current page, a control on the application page, and finally a walk of the page stack when
	 * the current page is not modal. A component found by that walk is returned as its control.
	 */
	public ControlInstance getControlInstance(String id) {
		if (id == null || id.length() == 0) {
			return null;
        }
		// First, look for the component in the app stack.
		// Start at the top, and loop to front or when the component is found.
		AppInstance app = getCurrentApp();

		if (id.equals(app.getId()))
			return app;

		Stack<PageInstance> allPages = app.getPageStack();
		if (allPages != null) {
			int size = allPages.size();
			// With two or fewer pages there are no dialogs to check, and the first page, the
			// application page, is always skipped.
			if (size > 2) // don't bother if there is only the app instance and
							// app page on the stack
            {
				Iterator<PageInstance> iterator = allPages.iterator();

				// Skip the first page
				iterator.next();

				// Loop though the rest and we find even one with the id then
				// send it back.
				while (iterator.hasNext()) {
					PageInstance dialog = iterator.next();
					if (id.equals(dialog.getId())) {
						return dialog;
                        }
                    }
				// Will fall through if the component was not found
            }

        }

		PageInstance currentPage = app.getCurrentPage();
		ControlInstance ci = currentPage.getControlInstance(id);
        if (ci == null) {
            ci = app.getApplicationPage().getControlInstance(id);
            if (ci == null && currentPage.getProperty("modal").equals("false")) {
                BaseInstance bi = locateNonModalTarget(app, currentPage, id, true);
				if (bi != null) {
					if (bi instanceof ControlInstance) {
                        ci = (ControlInstance) bi;
					} else if (bi instanceof ComponentInstance) {
						ci = ((ComponentInstance) bi).getControl();
                    }

                }
            }
        }
		return ci;
	}

	/**
	 * Return the top application on the stack.
	 * 
	 * @return The application instance.
	 */
	public AppInstance getCurrentApp() {
		// Null when the stack is empty or the session has been closed.
		if ((appStack != null) && !appStack.isEmpty()) {
			return appStack.peek();
        } else {
			return null;
        }
	}

	/**
	 * Return the id of the current application.
	 * 
	 * @return Id of the current application.
	 */
	public String getCurrentAppId() {
		AppInstance app = getCurrentApp();
		return (app == null) ? null : app.getId();
	}

	/**
	 * Return the application preceding the top of the stack, i.e. the most
	 * recently opened application.
	 * 
	 * @return The application instance next to top of stack.
	 */
	public AppInstance getPreviousApp() {
		// The entry just below the top; for example, with three apps open it returns the one at
		// index 1, and with fewer than two it returns null.
		if (appStack != null) {
			int index = appStack.size() - 2;
			if (index >= 0) {
				return appStack.get(index);
            } else {
				return null;
            }
        } else {
			return null;
        }
	}

	/**
	 * Returns the MXSession
	 * 
	 * @return MXSession.
	 */
	public MXSession getMXSession() {
		// Read from the HTTP session attribute "MXSession" only while no session is held and a
		// request is available. Once found it is kept.
		if ((mxSession == null) && (request != null)) {
			// Try to get the MXSession from the http session, keyed by "MXSession"
			mxSession = (MXSession) (request.getSession().getAttribute("MXSession"));
		}
		return mxSession;

	}

	public HttpSession getHttpSession() {
		return httpSession;
	}

	public void setHttpSession(HttpSession https) {
		httpSession = https;
	}

	/**
	 * Push an application onto the application stack.
	 * 
	 * @param ai
	 *            The application to push on the stack.
	 */
	public void pushApp(AppInstance ai) {
		if (appStack != null) {
			appStack.push(ai);
        }
	}

	/**
	 * Pop an application off the current stack.
	 * 
	 * @return The app that was pop'ed off the stack or null if there is no top
	 *         level entry or a null stack.
	 */

	public AppInstance popApp() {
		// The popped app is closed before being returned.
		if ((appStack != null) && (appStack.size() >= 1)) {
			AppInstance app = appStack.pop();
			app.close();
			return app;
		} else {
			return null;
        }
	}

	/**
	 * Pops and closes every app until the stack is empty or null.
	 */
	public void clearStack() {
		while (popApp() != null) {
        }

	}

	/**
	 * Return the stack of application instances.
	 * 
	 * @return The stack of application instances.
	 */
	public Stack<AppInstance> getAppStack() {
		return appStack; // of type application instances
    }
    
	public void setCurrentEvent(WebClientEvent event) {
		currentEvent = event;
	}

	/**
	 * Get the current event being handled.
	 * 
	 * This will return null if an event is not being processed.
	 * 
	 * @return The current event.
	 */
	public WebClientEvent getCurrentEvent() {
		return currentEvent;
	}
    
    /**
     * Returns the event originating from the client.
     * 
     * @return The original event.
     */
    public WebClientEvent getOriginalEvent() {
        return originalEvent;
    }
    
    		
	public void setEventState(int state) {
		eventState = state;
	}

	public int getEventState() {
		return eventState;
	}

	/**
	 * Returns the control/component that is handling the current processing.
	 * This is typically used by the default handler to help find a method that
	 * will get called to handle the event - has access to the property "datasrc
	 * to find the methods.
	 * 
	 * @return The current event. Will be null if no event currently being
	 *         handled.
	 */
	public ControlInstance getCurrentEventHandler() {
		return currentEventHandler;
	}

	public void setCurrentEventHandler(ControlInstance eventHandler) {
		currentEventHandler = eventHandler;
	}

	// add performance stat to session

	public void setPerfStat(String flag) {
		if (flag.equals("enabled")) {
			perfStat = true;
        } else {
			perfStat = false;
        }
	}

	public boolean getPerfStat() {
		return perfStat;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public RequestType getRequestType() {
		return requestType;
	}

	/**
	 * Missing parameters and a null request give SYNC. An unknown value is printed and also gives
	 * SYNC.
	 */
	public static RequestType getRequestType(HttpServletRequest request) {
		RequestType requestType = RequestType.SYNC;

		if (request != null) {
			String type = request.getParameter(REQUESTTYPE);
			if (!WebClientRuntime.isNull(type)) {
				try {
					requestType = RequestType.valueFor(type);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}

		return requestType;
	}

	/**
	 * Keeps requestType in step with whichever request is current.
	 */
	public void setRequest(HttpServletRequest request) {
		this.request = request;
		this.requestType = getRequestType(request);
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	/**
	 * Create a MXSession.
	 * 
	 * @returns a MXSession representing the connection to the server.
	 */
	public MXSession createMXSession() {
		// Builds a server session from the values set here and tries to connect. A failed connect
		// is only printed, so the session is returned whether or not it connected.
		MXSession s = MXSession.getSession();
		s.setUserName("sampleuser");
		s.setPassword("<password>");
		s.setHost("/MXServer");
		try {
			s.connect();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		}

		return s;
	}

	public boolean hasWarnings() {
		// During an advanced long op the status is polled first; then only the list is checked.
		if (advancedLongOp) {
			runnableObj.getLongOpStatus();
        }
		return (warningList != null && !warningList.isEmpty());
	}

	public ArrayList<MXException> getWarnings() {
		// Creates the list on first use so callers can always add to the returned list.
		if (warningList == null) {
			warningList = new ArrayList<MXException>();
		}
		return warningList;
	}

	/**
	 * Add a warning to the warning list
	 */

	public void addWarning(MXException e) {
		if (e == null) {
			return;
		}
		if (warningList == null) {
			warningList = new ArrayList<MXException>();
		}

		warningList.add(e);
	}

	/**
	 * Hands the list over to the caller and resets the field, so each warning is returned once.
	 * Returns null when there are none.
	 */
	public List<MXException> removeWarnings() {
		List<MXException> returnList = warningList;
		warningList = null;
		return returnList;
	}

	/**
	 * The first batch is copied into a new list rather than kept, so later adds don't change the
	 * caller's list.
	 */
	public void addWarnings(List<MXException> warningList) {
		if (warningList != null) {
			if (this.warningList == null) {
				this.warningList = new ArrayList<MXException>(warningList);
			} else {
				this.warningList.addAll(warningList);
			}
		}
	}

	/**
	 * Picks the first event for a request without one. A hidden frame gets a startcenter event for
	 * the current app. A configured start page gets a redirect and null. Otherwise the start app
	 * is loaded, or, if the user may not open it, the user is sent to the sign-out page and null
	 * is returned.
	 */
	public WebClientEvent getLoginEvent() throws IOException {
		HttpServletRequest request = getRequest();
		HttpServletResponse response = getResponse();

		boolean hiddenFrame = Boolean.valueOf(request.getParameter("hiddenframe")).booleanValue();
		WebClientEvent event = null;
		String requestMaximoURL = getMaximoRequestURL();

		if (hiddenFrame) {
			event = new WebClientEvent("startcenter", getCurrentApp().getId(), null, this);
		} else {
			String startpage = WebClientRuntime.getWebClientProperty("webclient.startpage");
			if (startpage != null) {

				String url = new URL(new URL(requestMaximoURL), startpage).toString();
				url = url + "?uisessionid=" + getUISessionID();
				if (hiddenFrame) {
					response.getWriter().println("<SCRIPT>");
					response.getWriter().println("parent.document.location=\"" + url + "\"");
					response.getWriter().println("</SCRIPT>");
                } else {
					response.sendRedirect(url);
                }
				return null;
            }

			// The start app defaults to "startcntr". It is compared upper-cased against the user's
			// app set.
			String startapp = WebClientRuntime.getWebClientProperty("webclient.startapp", "startcntr");
			Set<String> appList = getUserApps();
			String gotoPage = WebClientRuntime.getWebClientProperty("webclient.logoutpage", "none");
			String url = new URL(new URL(requestMaximoURL), gotoPage).toString();
			url = url + "?uisessionid=" + getUISessionID();
			HttpSession session = getHttpSession();

			if (!appList.contains(startapp.toUpperCase())) {
				// The sign-out page reads the message and origin from the HTTP session.
				session.setAttribute("signoutmessage", getMessage("jspmessages", "noaccesstostartctr", new String[] { getAppDesc(startapp) }));
				session.setAttribute("signoutfrom", requestMaximoURL);
				response.sendRedirect(url);
				return null;
            }

			event = new WebClientEvent("loadapp", null, startapp, this);
		}
		return event;
    }
    
	/**
	 * Returns the locale associated with the UserInfo object in the MXSession.
	 * 
	 * @return The locale
	 */
	public Locale getLocale() {
		return getUserInfo().getLocale();
	}

	public String getHelpLangCode() {
		String langcode = getUserInfo().getLangCode();

		// Maps the two Chinese codes to help locale names: "ZH" to "zh_CN" and "ZHT" to "zh_TW".
		// Other codes are returned as they are.
		if (langcode.equalsIgnoreCase("ZH")) {
			langcode = "zh_CN"; // i.e., chinese simplified
        }

		if (langcode.equalsIgnoreCase("ZHT")) {
			langcode = "zh_TW"; // traditional chinese
        }

		return langcode;
	}

	public TimeZone getTimeZone() {
		return getUserInfo().getTimeZone();
	}

	/**
	 * Null when no server session is available.
	 */
	public UserInfo getUserInfo() {
		MXSession s = getMXSession();

		if (s != null) {
			return s.getUserInfo();
        } else {
			return null;
        }
	}

	/**
	 * Get the user language code of the current session.
	 * 
	 * @return The user language code, with all lowercases.
	 */
	public String getUserLanguageCode() {
		// Lower-cased code, e.g. "EN" gives "en", or null when the session is missing or not
		// connected.
		String langCode = null;

		MXSession mxs = getMXSession();
		if (mxs != null && mxs.isConnected()) {
			langCode = mxs.getUserInfo().getLangCode();
        }

		if (langCode != null) {
			return langCode.toLowerCase();
        } else {
			return langCode;
        }
	}

	public MboSetRemote getMaxMessageMboSetRemote() {
		return this.maxMessageMboSet;
	}

	public void setMaxMessageMboSetRemote(MboSetRemote setmboSet) {
		this.maxMessageMboSet = setmboSet;
	}

	/**
	 * The user's apps are read from the profile once and cached. A failure leaves the field null,
	 * so the next call tries again.
	 */
	public Set<String> getUserApps() {
		try {
			if (userApps == null) {
				MXSession mxs = getMXSession();
				if (mxs != null) {
					ProfileRemote profile = mxs.getProfile();
					userApps = profile.getApps();
				}
			}
		} catch (MXException me) {
		} catch (RemoteException r) {
		}

		return userApps;
	}

	/**
	 * Scans every app row case-insensitively for currentApp and returns its originalapp value.
	 * Returns null when nothing matches or the lookup fails.
	 */
	public String getOriginalApp(String currentApp) {
		String origApp = null;
		MXSession mxs = getMXSession();

		if (mxs != null) {
			try {
				if (maxAppsSet == null) {
					maxAppsSet = mxs.getMboSet("MAXAPPS");
				}

				MboRemote app = maxAppsSet.moveFirst();
				while (app != null) {
					String compAppId = app.getString("APP");
					if (compAppId.equalsIgnoreCase(currentApp)) {
						origApp = app.getString("originalapp");
						return origApp;
					}
					app = maxAppsSet.moveNext();
				}
			} catch (MXException me) {
			} catch (RemoteException r) {
			} finally {
				// The shared cursor is reset on every path, including the early return above.
				try {
					maxAppsSet.reset();
				} catch (RemoteException r) {
					r.printStackTrace();
				} catch (MXException m) {
					m.printStackTrace();
				}
			}
		} // end if mxs != null
		return origApp;
	}

	/**
	 * Returns the description of the first app row whose id matches case-insensitively, or "" when
	 * none matches.
	 */
	public String getAppDesc(String appId) {
		String appDesc = "";
		try {
			MXSession mxs = getMXSession();
			if (mxs != null) {
				if (maxAppsSet == null) {
					maxAppsSet = mxs.getMboSet("MAXAPPS");
				}

				MboRemote app = maxAppsSet.moveFirst();
				while (app != null) {
					String compAppId = app.getString("APP");
					if (compAppId.equalsIgnoreCase(appId)) {
						appDesc = app.getString("description");
						return appDesc;
					}
					app = maxAppsSet.moveNext();
				}
			}
		} catch (MXException me) {
		} catch (RemoteException r) {
		} finally {
			try {
				maxAppsSet.reset();
			} catch (RemoteException r) {
				r.printStackTrace();
			} catch (MXException m) {
				m.printStackTrace();
			}
		}
		return appDesc;
	}

	/**
	 * Collects every app whose originalApp matches. Returns null, not an empty set, when there are
	 * none.
	 */
	public Set<String> getClonedApps(String originalApp) {
		Set<String> clones = null;
		MXSession mxs = getMXSession();

		if (mxs != null) {
			try {
				if (maxAppsSet == null) {
					maxAppsSet = mxs.getMboSet("MAXAPPS");
				}

				MboRemote app = maxAppsSet.moveFirst();
				while (app != null) {
					String compAppId = app.getString("originalApp");
					if (compAppId.equalsIgnoreCase(originalApp)) {
						if (clones == null) {
							clones = new HashSet<String>();
						}
						clones.add(app.getString("app"));
					}
					app = maxAppsSet.moveNext();
				}
			} catch (RemoteException r) {
			} catch (MXException me) {
			} finally {
				try {
					maxAppsSet.reset();
				} catch (RemoteException r) {
					r.printStackTrace();
				} catch (MXException m) {
					m.printStackTrace();
				}
			}
		} // end if mxs != null
		return clones;
	}

	/**
	 * Get a set of parents for the current application.
	 * 
	 * @return Set<String>. Immediate parent followed by parent's parent, and so
	 *         forth. Null value will be returned when there is no parent.
	 */

	public Set<String> getOriginalApps(String currentApp) {
		// Follows the originalapp chain upward, starting a new scan after each step. For example,
		// C with original B and B with original A gives {B, A}. The result is a HashSet, so it
		// does not keep the chain's order.
		Set<String> parents = null;
		MXSession mxs = getMXSession();

		if (mxs != null) {
			try {
				if (maxAppsSet == null) {
					maxAppsSet = mxs.getMboSet("MAXAPPS");
				}

				MboRemote app = maxAppsSet.moveFirst();
				while (app != null) {
					String compAppId = app.getString("app");
					if (compAppId.equalsIgnoreCase(currentApp)) {
						if (!app.isNull("originalapp")) {
							if (parents == null) {
								parents = new HashSet<String>();
							}
							parents.add(app.getString("originalapp"));
							currentApp = app.getString("originalapp");
							app = maxAppsSet.moveFirst();
							continue;
						} else {
							break;
						}
					} else {
						app = maxAppsSet.moveNext();
					}
				}
			} catch (RemoteException r) {
			} catch (MXException me) {
			} finally {
				try {
					maxAppsSet.reset();
				} catch (RemoteException r) {
					r.printStackTrace();
				} catch (MXException m) {
					m.printStackTrace();
				}
			}
		} // end if mxs != null
		return parents;
	}

	/**
	 * Get the main table of an app.
	 * 
	 * @return String, name of the main table. Null value will be returned when
	 *         there is no main table.
	 */

	public String getAppMainTable(String currentApp) {
		// The main table name of the matching app, or null when no row matches.
		String mainTable = null;
		MXSession mxs = getMXSession();

		if (mxs != null) {
			try {
				if (maxAppsSet == null) {
					maxAppsSet = mxs.getMboSet("MAXAPPS");
				}

				MboRemote app = maxAppsSet.moveFirst();
				while (app != null) {
					String compAppId = app.getString("APP");
					if (compAppId.equalsIgnoreCase(currentApp)) {
						mainTable = app.getString("maintbname");
						return mainTable;
					}
					app = maxAppsSet.moveNext();
				}
			} catch (RemoteException r) {
			} catch (MXException me) {
			} finally {
				try {
					maxAppsSet.reset();
				} catch (RemoteException r) {
					r.printStackTrace();
				} catch (MXException m) {
					m.printStackTrace();
				}
			}
		} // end if mxs != null
		return mainTable;
	}

	public SpellingSessionAdapter getSpellSessionAdapter() {
		return spellSessionAdapter;
	}

	public void setSpellSessionAdapter(SpellingSessionAdapter spellSessionAdapter) {
		this.spellSessionAdapter = spellSessionAdapter;
	}

	/**
	 * Moves every pending event into a fresh paused queue. Any events paused earlier are replaced
	 * by this new queue.
	 */
	public void pauseQueue() {
		pausedQueue = new EventQueue();
		if (eventQueue != null) {
			while (eventQueue.hasMoreEvents()) {
				pausedQueue.push(eventQueue.pop());
            }
        }
	}

	/**
	 * The queue counts as paused exactly while message boxes are waiting.
	 */
	public boolean isQueuePaused() {
		return messageBoxQueue != null;
	}

	/**
	 * Moves paused events back onto the main queue and drops the paused queue.
	 */
	public void unPauseQueue() {
		if (pausedQueue != null) {
			while (pausedQueue.hasMoreEvents()) {
				eventQueue.push(pausedQueue.pop());
            }
			pausedQueue = null;
        }
	}

	public boolean runLongOp(DataBean dataSrc, WebClientEvent event) {
		return runLongOp(dataSrc, event, false, "");
    }

	/**
	 * Starts the long op only when none is in progress (status 0) and returns false. Status 2
	 * returns true so the caller can go on. Any other status returns false.
	 */
	public boolean runLongOp(DataBean dataSrc, WebClientEvent event, boolean showMessages, String longOpMessage) {
		switch (getLongOpStatus()) {
		case 0: {

			try {
				// An existing app error stops the long op before it starts, is shown, and ends the
				// event.
				dataSrc.checkForAppError();
			} catch (MXException e) {
				this.showMessageBox(e);
				event.setStatus(0);
				setEventState(0);
				return false;
			}

			String eventValue = getCurrentEvent().getValueString();
			// An event value of "advancedlongop" turns message display on, even when the caller
			// did not.
			if (showMessages == false) {
				showMessages = eventValue.equalsIgnoreCase("advancedlongop");
			}

			// hasLongOpCompleted stays false until longOpChecked is set back to true.
			longOpChecked = false;
			// If the long op runs from the list tab, lock the results bean.
			AppInstance app = getCurrentApp();
			if (app != null && app.onListTab()) {
				DataBean resultsBean = app.getResultsBean();
				if (resultsBean != null)
					resultsBean.setAsyncLock(true);
			}
			runnableObj = new AsyncProcess(this, dataSrc, event);
			runnableObj.startLongOp();
			advancedLongOp = showMessages;
			// The wait dialog is loaded after the operation has started and receives the message
			// settings.
			loadDialog("longopwait", showMessages, longOpMessage);
			break;
		}
		case 2: {
			return true;
		}
		default:
			break;
		}
		return false;
	}

	public boolean runLongOp(DataBean dataSrc, String method) {
		return runLongOp(dataSrc, method, false, "");
	}

	/**
	 * Same flow as the event variant, but the async process runs the named bean method, and errors
	 * end the current event.
	 */
	public boolean runLongOp(DataBean dataSrc, String method, boolean showMessages, String longOpMessage) {
		switch (getLongOpStatus()) {
		case 0: {
			try {
				dataSrc.checkForAppError();
			} catch (MXException e) {
				this.showMessageBox(e);
				getCurrentEvent().setStatus(0);
				setEventState(0);
				return false;
			}
			String eventValue = getCurrentEvent().getValueString();
			if (showMessages == false) {
				showMessages = eventValue.equalsIgnoreCase("advancedlongop");
			}

			longOpChecked = false;
			// If the long op runs from the list tab, lock the results bean.
			AppInstance app = getCurrentApp();
			if (app != null && app.onListTab()) {
				DataBean resultsBean = app.getResultsBean();
				if (resultsBean != null)
					resultsBean.setAsyncLock(true);
			}
			runnableObj = new AsyncProcess(this, dataSrc, method);
			runnableObj.startLongOp();
			advancedLongOp = showMessages;
			loadDialog("longopwait", showMessages, longOpMessage);
			break;
		}
		case 2: {
			return true;
		}
		default:
			break;
		}
		return false;
	}

	/**
	 * Starts the query asynchronously and waits in this thread. The wait dialog is shown only if
	 * the query takes longer than the configured wait. Returns true only for status 2.
	 */
	public boolean runLongOpQuery(DataBean dataSrc, String method, boolean showMessages, String longOpMessage) {

		boolean longopdialogloaded = false;
		switch (getLongOpStatus()) {
		case 0: {
			String eventValue = getCurrentEvent().getValueString();
			if (showMessages == false) {
				showMessages = eventValue.equalsIgnoreCase("advancedlongop");
			}

			// The data bean is locked during the query, and longOpChecked is set to true so that
			// completion can be reported at once.
			dataSrc.setAsyncLock(true);
			runnableObj = new AsyncProcess(this, dataSrc, method);
			runnableObj.startLongOp();
			longOpChecked = true;
			advancedLongOp = showMessages;

			// wait for the query; show the wait dialog only once the wait time has passed
			long startTime = System.currentTimeMillis();
			while (!hasQueryLongOpCompleted()) {
				long execTime = System.currentTimeMillis() - startTime;
				int waitetime = 3000;
				waitetime = Integer.parseInt(WebClientRuntime.getWebClientProperty("webclient.longopquerydialogwaitetime", "3000"));
				if (execTime > waitetime) {
					loadDialog("query_longopwait", showMessages, longOpMessage);
					longopdialogloaded = true;
					break;
				} else {
					try {
						Thread.sleep(30);
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
				}
			}
			// Without a dialog, nobody else will clean up, so cleanup happens here.
			if (hasLongOpCompleted() && longopdialogloaded == false) {
				longOpQueryCleanup();
            }

			break;
		}
		case 2: {
			return true;
		}
		default:
			break;
		}
		return false;
	}

	/**
	 * Only when the current page does not show messages: closes it, handles warnings, and stops
	 * the query. The e-signature validation mark is cleared in every case.
	 */
	public void stopLongOpQuery() {
		Boolean showMessages = Boolean.valueOf(getCurrentApp().getCurrentPage().getProperty("showmessages"));
		if (showMessages == false) {
			getCurrentApp().popPage();
			handleMXWarnings(false);
			if (runnableObj != null) {
				runnableObj.stopLongOpQuery();
				runnableObj = null;
			}

		}
		getCurrentApp().remove("esigvalidated");

	}

	/**
	 * 0 when nothing is running.
	 */
	public int getLongOpStatus() {
		return (runnableObj == null) ? 0 : runnableObj.getLongOpStatus();

	}

	public boolean hasLongOpStarted() {
		return (runnableObj == null) ? false : runnableObj.hasLongOpStarted();

	}

	public void setLongOpChecked(boolean longopChecked) {
		this.longOpChecked = longopChecked;
	}

	/**
	 * True only after the long op is checked and the async process reports it finished.
	 */
	public boolean hasLongOpCompleted() {
		return longOpChecked && (runnableObj != null && runnableObj.hasLongOpCompleted());
	}

	/**
	 * Unlike hasLongOpCompleted, this ignores longOpChecked and treats no long op as finished.
	 */
	public boolean hasQueryLongOpCompleted() {
		boolean completed = (runnableObj == null) ? true : runnableObj.hasLongOpCompleted();
		return completed;
	}

	public WebClientEvent getLongOpEvent() {
		return (runnableObj == null) ? null : runnableObj.getLongOpEvent();
	}

	public String getLongOpMethod() {
		return (runnableObj == null) ? null : runnableObj.getMethod();
    }

	/**
	 * Handles the event kept by the long op again, with its status set back to pending.
	 */
	public void finishLongOpEvent() {
		WebClientEvent originalEvent = getLongOpEvent();
		if (originalEvent != null) {
			originalEvent.setStatus(1);
			handleEvent(originalEvent);
		}
	}

	/**
	 * When the current page does not show messages, it closes the wait page, handles warnings and
	 * releases the long op. With messages shown, the long op stays until that page is dismissed.
	 */
	public void longOpCleanup() {
		if (runnableObj != null) {
			Boolean showMessages = Boolean.valueOf(getCurrentApp().getCurrentPage().getProperty("showmessages"));
            
			if (showMessages == false) {
				getCurrentApp().popPage();
				handleMXWarnings(false);
				runnableObj.longOpCleanup();
				runnableObj = null;

            }
			getCurrentApp().remove("esigvalidated");
        }
	}

	/**
	 * Same as longOpCleanup but without closing a page, because runLongOpQuery calls it only when
	 * no wait dialog was loaded.
	 */
	public void longOpQueryCleanup() {
		if (runnableObj != null) {
			Boolean showMessages = Boolean.valueOf(getCurrentApp().getCurrentPage().getProperty("showmessages"));
			if (showMessages == false) {
				// Clear out warnings
				handleMXWarnings(false);
				runnableObj.longOpCleanup();
				runnableObj = null;

            }
			getCurrentApp().remove("esigvalidated");
        }
	}

	/**
	 * Created on first use with the current server session and then reused.
	 */
	public WorkflowDirector getWorkflowDirector() {
		if (director == null) {
			director = new WorkflowDirector(getMXSession());

        }

		return director;
	}

	public String getSettingsProperty(String prop) {
		return getSettingsProperty(prop, null);
	}

	public MaxMessage getMaxMessage(MXException mxe) {
		return getMaxMessage(mxe.getErrorGroup(), mxe.getErrorKey());
	}

	/**
	 * Maps the remote exception type to a "system" message key; ServerError and ServerException
	 * share "serverexception".
	 */
	public MaxMessage getMaxMessage(RemoteException e) {
		String msgKey = null;

		if (e instanceof UnknownHostException) {
			msgKey = "unknownhostexception";
        } else if (e instanceof ConnectException) {
			msgKey = "connectexception";
        } else if (e instanceof MarshalException) {
			msgKey = "marshalexception";
        } else if (e instanceof UnmarshalException) {
			msgKey = "unmarshalexception";
        } else if (e instanceof ServerError) {
			msgKey = "serverexception";
        } else if (e instanceof ServerException) {
			msgKey = "serverexception";
        } else {
			msgKey = "remoteexception";
        }

		return getMaxMessage("system", msgKey);
	}

	/**
	 * Gets setting values from the resource bundle resources.defaults.setting. The key is searched first with the current skin name appended and,
	 * if not found, without it.
	 * 
	 * @param prop
	 *            the setting key
	 * @param params
	 *            containing the values for the string
	 * 
	 * @return the setting value, or null if not found
	 * 
	 */
	public String getSettingsProperty(String prop, String[] params) {
		// Looks for the key with the skin name appended first, then the plain key. For example,
		// with skin "abc" it tries "prop.abc" and then "prop". A MissingResourceException for the
		// plain key is thrown to the caller.
		ResourceBundle settingsBundle = ResourceBundle.getBundle("resources.defaults.setting", getLocale());
		String value = null;

		if (settingsBundle != null) {
			String skin = getSkinName();
			if (!skin.equals(""))
				skin = "." + skin;
			try {
				value = settingsBundle.getString(prop + skin);
			} catch (MissingResourceException mre) {
				value = settingsBundle.getString(prop);
            }

			// Parameters are applied with MessageFormat; for example, "Hello {0}" with ["x"] gives
			// "Hello x".
			if (params != null && value != null) {
				MessageFormat fmt = new MessageFormat(value);
				return fmt.format(params);
            }
        }

		return value;
	}

	/**
	 * Get a message bundle based on the group and key. The returned bundle is capable of formatting parameters, if any.
	 * 
	 * @param group
	 *            the message group
	 * @param key
	 *            the message key
	 * 
	 * @return MaxMessage object
	 */
	public MaxMessage getMaxMessage(String group, String key) {
		// A message defined for the current app is used before the group's message. If the app
		// lookup fails, the message set is fetched again once. If nothing is found, a fallback
		// message is built whose text is "group/key".
		MaxMessage ret = null;

		try {
			MboSetRemote maxMessageMboSet = getMaxMessageMboSetRemote();
			if (maxMessageMboSet == null) {
				maxMessageMboSet = getMXSession().getMboSet("MAXMESSAGES");
				setMaxMessageMboSetRemote(maxMessageMboSet);
			}

			try {
				maxMessageMboSet = getMaxMessageMboSetRemote();
				if (maxMessageMboSet == null) {
					maxMessageMboSet = getMXSession().getMboSet("MAXMESSAGES");
					setMaxMessageMboSetRemote(maxMessageMboSet);
				}
				try {
					// If the message is defined in the messsage file for the
					// current application pick it up here
					if (getCurrentAppId() != null)
						ret = maxMessageMboSet.getMaxMessage(getCurrentAppId(), key);
				} catch (Throwable th) {
					th.printStackTrace();
					maxMessageMboSet = getMXSession().getMboSet("MAXMESSAGES");
					setMaxMessageMboSetRemote(maxMessageMboSet);
					ret = maxMessageMboSet.getMaxMessage(getCurrentAppId(), key);
                }
				if (ret == null)
					ret = maxMessageMboSet.getMaxMessage(group, key);
            } catch (Throwable t) {
				t.printStackTrace();
            }

			if (ret == null) {
				ret = maxMessageMboSet.getMaxMessage(group, key);
            }
        } catch (Throwable t) {
        }

		if (ret == null) {
			// The fallback shows as a message box with options 1 so a missing message still
			// displays.
			ret = new MaxMessage("EN-US");
			ret.setGroup(group);
			ret.setKey(key);
			ret.setDisplayMethod(DISPLAYMETHOD_MSGBOX);
			ret.setValue(group + "/" + key);
			ret.setOptions(1);
		}

		return ret;
	}

	/**
	 * Uses a fresh message set for every call. If formatting fails, the text is "group/key". The
	 * {control} marker is removed either way.
	 */
	public String getMessage(MXException mxe) {
		String message = "";

		try {
			MboSetRemote anySet = getMXSession().getMboSet("MAXMESSAGES");
			message = mxe.getMessage(anySet);
		} catch (Exception e) {
			message = mxe.getErrorGroup() + "/" + mxe.getErrorKey();
		}
		message = removeControlMarker(message);

		return message;
	}

	public String getMessage(String group, String key) {
		return getMessage(group, key, null);
	}

	/**
	 * Fills params when given and removes the {control} marker.
	 */
	public String getMessage(String group, String key, String[] params) {
		String message = "";
		MaxMessage maxMessage = getMaxMessage(group, key);

		if (params != null) {
			message = maxMessage.getMessage(params);
		} else {
			message = maxMessage.getMessage();
		}
		message = removeControlMarker(message);

		return message;
	}

	private String removeControlMarker(String message) {
		// Gets rid of the {control} string we have put on all messages
		message = WebClientRuntime.replaceString(message, "{control}", "");
		return message;
	}

	/**
	 * Get messages based on the group and keys.
	 * 
	 * @param group
	 *            the message group
	 * @param key
	 *            an array of message keys
	 * 
	 * @return an array of message texts
	 */
	public String[] getMessages(String group, String[] key) {
		// One message per key from the same group, in key order. Returns null for a null or empty
		// key array.
		if (key == null || key.length == 0) {
			return null;
        }

		String[] ret = new String[key.length];

		for (int idxKey = 0; idxKey < key.length; idxKey++) {
			ret[idxKey] = getMessage(group, key[idxKey]);
        }

		return ret;
	}

	/**
	 * Show a message box with the given text.
	 * 
	 * @param srcEvent
	 *            The event that caused the message.
	 * @param title
	 *            Title of the message.
	 * @param warnings
	 *            Text of the message.
	 * @param flags
	 *            Messagebox options.
	 */
	public void showMessageBox(WebClientEvent srcEvent, String title, String warnings, int flags) {
		// The text is shown as a message box with the given flags; title is not put into the
		// message info.
		Hashtable<String, String> messageInfo = new Hashtable<String, String>();
		messageInfo.put("value", warnings);
		messageInfo.put("options", Integer.toString(flags));
		messageInfo.put("displaymethod", DISPLAYMETHOD_MSGBOX);

		generateMessage(srcEvent, messageInfo);
	}

	/**
	 * Show a message box.
	 * 
	 * @param messageFile
	 *            Name of the message file.
	 * @param key
	 *            Key pointing to the message in the file.
	 * @param params
	 *            Parameters to be used in the message.
	 */
	public void showMessageBox(WebClientEvent srcEvent, String messageFile, String key, String[] params) {

		// Nothing is shown in design mode.
		if (!designmode) {
			MaxMessage message = getMaxMessage(messageFile, key);
			generateMessage(srcEvent, getMessageInfo(message, params));
		}
	}

	public void showMessageBox(String messageFile, String key, String[] params) {
		this.showMessageBox(getCurrentEvent(), messageFile, key, params);
	}

	/**
	 * Show a message box using a MXException
	 * 
	 * @param mxe
	 *            the origin exception
	 */
	public void showMessageBox(WebClientEvent srcEvent, MXException mxe) {

		// Only synchronous requests show messages. E-signature errors open the login dialog
		// instead, and MXGenericException is never shown.
		if (requestType != RequestType.SYNC) {
			return;
		}

		if (mxe instanceof ESigLoginException) {
			showEsigLoginDialog((ESigLoginException) mxe);
			return;
		}

		if (mxe instanceof MXGenericException) {
			return;
		}

		AppInstance app = getCurrentApp();

		// Before the app has rendered there is no page to show a box on, so the exception is kept
		// as a warning.
		if (!app.isRendered()) {
			addWarning(mxe);
			return;
		}

		// generateMessage reads this to decide whether an error should clear the pending events.
		app.put("originalMessageException", mxe);

		// Literal warnings already carry their text, so no message lookup is done.
		if (mxe instanceof MXApplicationLiteralWarningException) {
			Hashtable<String, String> messageInfo = new Hashtable<String, String>();
			messageInfo.put("msgkey", "");
			messageInfo.put("msggroup", "");
			messageInfo.put("locale", getUserLanguageCode());
			messageInfo.put("displaymethod", DISPLAYMETHOD_MSGBOX);
			messageInfo.put("options", "0");
			messageInfo.put("value", mxe.getMessage());
			generateMessage(srcEvent, messageInfo);
			return;
        }

		generateMessage(srcEvent, getMessageInfo(getMaxMessage(mxe), mxe));

	}

	/**
	 * Remote errors use the system message for their type with an empty parameter list.
	 */
	public void showMessageBox(WebClientEvent srcEvent, RemoteException re) {
		MaxMessage message = getMaxMessage(re);
		Object[] params = new Object[0];

		generateMessage(srcEvent, getMessageInfo(message, params));
    }
    
	public void showMessageBox(MXException mxe) {
		this.showMessageBox(getCurrentEvent(), mxe);
	}

	/**
	 * The icon defaults to "E" and is replaced by the last character of the message id when the id
	 * is longer than one character; for example, an id ending in "W" gives "W", which
	 * getDialogIcon maps to the warning image.
	 */
	private Hashtable<String, String> getMessageInfo(MaxMessage message, Object[] params) {
		Hashtable<String, String> messageInfo = new Hashtable<String, String>();

		String msgid = message.getId();
		messageInfo.put("msgkey", message.getKey());
		messageInfo.put("msggroup", message.getGroup());
		messageInfo.put("locale", message.getLanguage());
		messageInfo.put("dialogicon", "E");

		if (msgid != null && msgid.length() > 1) {
			messageInfo.put("dialogicon", msgid.substring(msgid.length() - 1, msgid.length()));
        }

		String displayMethod = message.getDisplaymethod();
		// A mobile app with only one page always uses a message box.
		if (getCurrentApp().isMobile() && getCurrentApp().getPageStack().size() == 1) {
			displayMethod = DISPLAYMETHOD_MSGBOX;
		}
		messageInfo.put("displaymethod", displayMethod);
		messageInfo.put("options", Integer.toString(message.getOptions()));

		String value = "";
		if (params != null) {
			value = message.getTaggedMessage(params);
		} else {
			value = message.getTaggedMessage();
		}
		value = removeControlMarker(value);
		messageInfo.put("value", value);
		return messageInfo;
	}

	/**
	 * Same as the parameter variant, except that a yes/no/cancel question always gets the "Q" icon
	 * and the text comes from getMessage(mxe).
	 */
	private Hashtable<String, String> getMessageInfo(MaxMessage message, MXException mxe) {
		Hashtable<String, String> messageInfo = new Hashtable<String, String>();

		String msgid = message.getId();
		messageInfo.put("msgkey", message.getKey());
		messageInfo.put("msggroup", message.getGroup());
		messageInfo.put("locale", message.getLanguage());
		messageInfo.put("dialogicon", "E");

		if (mxe instanceof MXApplicationYesNoCancelException) {
			messageInfo.put("dialogicon", "Q");

        } else if (msgid != null && msgid.length() > 1) {
			messageInfo.put("dialogicon", msgid.substring(msgid.length() - 1, msgid.length()));
        }

		String displayMethod = message.getDisplaymethod();
		if (getCurrentApp().isMobile() && getCurrentApp().getPageStack().size() == 1) {
			displayMethod = DISPLAYMETHOD_MSGBOX;
		}
		messageInfo.put("displaymethod", displayMethod);
		messageInfo.put("options", Integer.toString(message.getOptions()));

		messageInfo.put("value", getMessage(mxe));
		return messageInfo;
	}

	/**
	 * Records the event the message belongs to, which is the long op's event while one runs. Box
	 * messages are queued for render; other display methods are stored on the app as a server
	 * message.
	 */
	private void generateMessage(WebClientEvent srcEvent, Hashtable<String, String> messageInfo) {
		AppInstance app = getCurrentApp();

		if (hasLongOpStarted()) {
			app.put("originalMessageEvent", getLongOpEvent());
		} else {
			app.put("originalMessageEvent", srcEvent);
		}

		String displaymethod = messageInfo.get("displaymethod");

		// A missing display method becomes MSGBOX.
		if (displaymethod == null) {
			displaymethod = DISPLAYMETHOD_MSGBOX;
			messageInfo.put("displaymethod", displaymethod);
		}

		if (displaymethod.equals(DISPLAYMETHOD_MSGBOX)) {

			MXException mxe = (MXException) app.get("originalMessageException");
			// An error, meaning anything but a warning raised outside showwarnings, clears the
			// pending events. Warnings and messages without an exception pause the queue instead.
			if (!srcEvent.getType().equals("showwarnings") && mxe != null && !(mxe instanceof MXApplicationWarningException)) {
				// an error clears the pending events
				handleEvent(new WebClientEvent("clearqueue", app.getId(), null, this));
			} else {
				// otherwise the pending events wait until the message box is answered
				pauseQueue();
			}
            // Creating this queue is also what makes isQueuePaused report true.
            if (messageBoxQueue == null) {
				messageBoxQueue = new LinkedList<Map<String, String>>();

            }

			messageBoxQueue.add(messageInfo);
        } else {
			app.put("servermessage", messageInfo.get("value"));
			app.put("servermessagetype", "0");
        }
    }

	/**
	 * Builds the message box page only on synchronous requests and only if the app descriptor
	 * defines "msgbox". Label and value pass through makesafevalue before being set.
	 */
	private void generateMessageBox(Map<String, String> messageInfo) {

		if (requestType == RequestType.SYNC) {
            String msgboxId = "msgbox";
            Element messageboxElement = getCurrentApp().getAppDescriptor().getDialog(msgboxId, this);

			if (messageboxElement != null) {
				PageInstance pi = getCurrentApp().createPageInstance(this, messageboxElement);

				String label = messageInfo.get("label");
				if (!WebClientRuntime.isNull(label))
					pi.setProperty("label", WebClientRuntime.makesafevalue(label));
                pi.setProperty("value", WebClientRuntime.makesafevalue(messageInfo.get("value")));
                pi.setProperty("options", messageInfo.get("options"));
                pi.setProperty("displaymethod", messageInfo.get("displaymethod"));

				// The icon suffix picks the image through getDialogIcon.
				String iconsuffix = messageInfo.get("dialogicon");

				pi.setProperty("icon", getDialogIcon(iconsuffix));

				pi.broadcastEvent(new WebClientEvent("initialize", msgboxId, null, this));
            }
        }
    }

	/**
	 * Generate the Hashtable for messages called from within List tab's edit locking.
	 * 
	 * @param messageInfo
	 */
	public void generateMessageBoxForTable(Hashtable<String, String> messageInfo) {
		// Lets list-tab edit locking build a box from its own message info.
		generateMessageBox(messageInfo);
	}

	/**
	 * Returns messageInfo to edit locking code on the List tab.
	 * 
	 * @param message
	 * @param mxe
	 * @return Hashtable containing message information that can be fed back to client side
	 */
	public Hashtable<String, String> getMessageInfoForTable(MaxMessage message, MXException mxe) {
		return getMessageInfo(message, mxe);
	}

	/**
	 * Returns messageInfo to edit locking code on the List tab.
	 * 
	 * @param message
	 * @param params
	 * @return Hashtable containing message information that can be fed back to client side
	 */
	public Hashtable<String, String> getMessageInfoForTable(MaxMessage message, Object[] params) {
		return getMessageInfo(message, params);
	}

	/**
	 * Show a esig login dialog box for user name/password
	 * 
	 * @param srcExcept
	 *            the origin exception
	 */
	public void showEsigLoginDialog(ESigLoginException srcExcept) {
		// The exception is stored on the app for the login dialog before that dialog is loaded.
		getCurrentApp().put("esigexceptioninfo", srcExcept);
		loadDialog("esiglogindialog");
	}

	/**
	 * Adds each warning and returns true if the array had any.
	 */
	public boolean addMXWarnings(MXException[] warnings) {
		if (warnings != null && warnings.length > 0) {
			for (int idx = 0; idx < warnings.length; idx++) {
				addWarning(warnings[idx]);
            }
			return true;
        }
        return false;
    }
		
	public boolean handleMXWarnings() {
		return handleMXWarnings(true);
	}
	
	/**
	 * Nothing happens during returnwithvalue or while the request carries a waitwarnings
	 * attribute, because a showwarnings event would cut in among the queued return events.
	 */
	public boolean handleMXWarnings(boolean showMultipleWarningsSeparately) {
		/*
		 * Do not show warnings during a returnwithvalue when we want to call up a dialog. In this scenario the showwarnings event will get step on the
		 * returnwithvalue events in the q and things can go wrong
		 */
		String currentEventType = getCurrentEvent().getType();
		String waitWarn = null;
		try {
			waitWarn = (String) getRequest().getAttribute("waitwarnings");
		} catch (Throwable t) {
		}
		if (currentEventType.equals("returnwithvalue") == false && WebClientRuntime.isNull(waitWarn)) {
			boolean hasWarnings = hasWarnings();
			// When multiple warnings should not be shown separately, they are joined into one
			// literal warning; for example, three warnings become one warning of three lines.
			if (hasWarnings && warningList.size() > 1 && !showMultipleWarningsSeparately) {
				StringBuffer allWarnings = new StringBuffer("");
				while (!warningList.isEmpty()) {
					allWarnings.append(getMessage(warningList.remove(0)));
					if (!warningList.isEmpty())
						allWarnings.append("\n");
				}
				addWarning(new MXApplicationLiteralWarningException(allWarnings.toString()));
			}
			return hasWarnings;
		} else
			return false;

	}

	/**
	 * Passes the user's answer to a question raised by an MXApplicationYesNoCancelException to the server.
	 */
	public void setUserInput(MXException mxe, int msgReturn) {
		// Forwards the answer to the server through the yes/no/cancel exception. Any failure is
		// swallowed.
		if (mxe != null) {
			try {
				MXSession s = getMXSession();
				((MXApplicationYesNoCancelException) mxe).postUserInput(s.getMXServerRemote(), msgReturn, s.getUserInfo());

            } catch (Exception e) {
			}
        }
	}

	/**
	 * Clears any user input stored on the server for the current user.
	 */
	public void clearUserInput() {
		// Clears the server-side answers for this user, ignoring any failure, including a missing
		// server session.
		try {
			MXSession s = getMXSession();
			s.getMXServerRemote().clearUserInput(s.getUserInfo());
        } catch (Exception e) {
		}
	}

	public void showLongopDialog(String datasrc) {

		// Queues an initializeop event for the longop target with the data source as its value.
		queueEvent(new WebClientEvent("initializeop", "longop", datasrc, this));
	}

	/*
	 * Redirects the current app to the given applink url.
	 */

	public void gotoApplink(String url) {
		// A URL that starts with "?" is resolved against the context URL's "/ui/" path; for
		// example, "?event=x" becomes the context URL plus "/ui/?event=x".
		if (url.charAt(0) == '?') {
			String servletBase = getMaximoRequestContextURL() + "/ui/";
			url = servletBase + url;
        }

		// Append a session id, if necessary.
		url = url + (url.indexOf("?") >= 0 ? "&" : "?") + "uisessionid=" + getUISessionID();

		if (debuglevel > 0) {
			url = url + "&debug=" + debuglevel;
        }

		if (getPortalMode()) {
			url = url + "&portalmode=true";
        }

		// The app only receives the redirect URL here; the flag lets canPerformApplink report it.
		performApplink(true);
		getCurrentApp().setRedirectURL(url);
	}

	/**
	 * When OK is clicked on any dialog both dialog types the following code gets run.
	 */

	public boolean handleDialogOK(boolean advancedLongOp) throws RemoteException {
		return handleDialogOK(advancedLongOp, "");
    }

	/**
	 * Returns true when the dialog may close. Returns false when a long op takes over, a check or
	 * save failed, or the long op status is 4.
	 */
	public boolean handleDialogOK(boolean advancedLongOp, String longOpMessage) throws RemoteException {

		WebClientEvent currentEvent = getCurrentEvent();
		PageInstance pageInstance = getCurrentApp().getCurrentPage();

		// Only run an op if we are not cancelling
		if (!hasLongOpStarted() && currentEvent.getMessageReturn() != 4) {

			DataBean bean = pageInstance.getDataBean();
			// If the dialog has no bean
			if (bean != null) {

				// Check if the event has a method value defined. If not then assume execute but if it does let that call dictate the event.
				String method = (String) currentEvent.getValue();
				// A dialog event without a method value runs "execute".
				if (WebClientRuntime.isNull(method)) {
					currentEvent.setValue("execute");
                }
				
				try {
					// App errors and the e-signature check for this page must pass before anything
					// runs.
					bean.checkForAppError();
                    bean.checkESigAuthenticated(pageInstance.getId());
						
                    boolean listaction = Boolean.parseBoolean(pageInstance.getProperty("listaction"));

                    // Advanced long ops, list actions on the list tab and dolongop events run as a
                    // long op and leave the dialog open.
                    if (advancedLongOp || (listaction && getCurrentApp().onListTab()) || currentEvent.getType().equals("dolongop")) {
						runLongOp(bean, currentEvent, advancedLongOp, longOpMessage);
						return false;
					}

					// If the bean's method itself started a long op, the dialog stays open.
					bean.callMethod(currentEvent);
					if (hasLongOpStarted()) {
						return false;
                    }

				} catch (MXException e) {
					showMessageBox(currentEvent, e);
					return false;
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
            }
        }

		if (getLongOpStatus() == 4) {
			return false;
		}

		// Save modes ONUNLOAD and ONLOADUNLOAD save the app record when the dialog closes. A work
		// order goes back into edit history through its record, a ticket through its bean.
		String savemode = pageInstance.getProperty("savemode");
		if (savemode.equalsIgnoreCase(SAVEMODE_ONUNLOAD) || savemode.equalsIgnoreCase(SAVEMODE_ONLOADUNLOAD)) {
			AppBean appBean = (AppBean) getCurrentApp().getAppBean();
			try {
                boolean editHist = false;
				if ((appBean instanceof WOAppBean && ((WORemote) appBean.getMbo()).isWOInEditHist()) || (appBean instanceof TicketAppBean && ((TicketRemote) appBean
							.getMbo()).isTicketInEditHist())) {
                    editHist = true;
                }
				appBean.SAVE();
				// go back to edit history after the save
				if (editHist) {
					if (appBean instanceof WOAppBean) {
						((WORemote) appBean.getMbo()).editHistory();
					} else {
						((TicketAppBean) appBean).EDITHIST();
					}
                }

			} catch (MXException e) {
				showMessageBox(currentEvent, e);
				return false;
			}
        }

		return true;
	}

	/**
	 * Finds a control instance with the specified ID on the client data model
	 * 
	 * @param controlId
	 *            the id of the control
	 * @return the <code>ControlInstance</code> which matches the ID, null if not found
	 */
	public ControlInstance findControl(String controlId) {
		// Checks the app id, the current page id and the current page's controls. As a last step,
		// it builds a control on the current page from a matching library element. Returns null if
		// none matches.
		if (this.getCurrentAppId().equals(controlId)) {
			return getCurrentApp();
        }

		PageInstance currentPage = getCurrentApp().getCurrentPage();
		if (currentPage.getId().equals(controlId)) {
			return currentPage;
        }

		ControlInstance ci = currentPage.getControlInstance(controlId);
		if (ci != null) {
			return ci;
        }

		LibraryDescriptor lib = WebClientRuntime.getWebClientRuntime().getLibraryDescriptor("library", this);
		if (lib != null) {

			Element element = lib.getElement(controlId);
			if (element != null) {
				return currentPage.createControlInstance(element, currentPage);
            }
        }
		return null;
    }
    
	/**
	 * Generic method to process profiles. Creates a PageInstance for the profile's dialog and initializes it.
	 * 
	 * @param profileName
	 *            profile name that needs to be processed
	 */
	public int processProfiles(String profileName) {

		// The dialog's data source is forced to its own id before the page is built, so the page
		// gets a bean of that name. Returns 0 only when initializing fails, and 1 otherwise,
		// including when no such dialog exists.
		AppInstance app = getCurrentApp();
		AppDescriptor ad = app.getAppDescriptor();
		Element dialogElement = ad.getDialog(profileName, this);
		if (dialogElement != null) {
			String id = dialogElement.getAttribute("id");
			dialogElement.setAttribute("datasrc", id);
			dialogElement.setAttribute("_forced_datasrc_", "true");

			PageInstance pi = app.createPageInstance(this, dialogElement);

			try {
				pi.broadcastEvent(new WebClientEvent("instantiatedatasrc", profileName, null, this));
				pi.broadcastEvent(new WebClientEvent("initialize", profileName, null, this));
			} catch (Throwable t) {
				t.printStackTrace();
				return 0;
            }
        }
		return 1;
    }

	/**
	 * Keeps the apps that have report rows, that the profile authorizes, and whose option string
	 * contains RUNREPORTS. Any failure returns null.
	 */
	private Set<String> getAppsWithReportRights() {
		try {
			MXSession mxsession = getMXSession();

			MboSetRemote rptSet = mxsession.getMboSet("REPORT");
			rptSet.reset();
			ProfileRemote profRem = mxsession.getProfile();

			Set<String> appsWithReport = new HashSet<String>();

			String curAppName = "";
			for (int i = 0; i < rptSet.count(); i++) {
				curAppName = rptSet.getMbo(i).getString("appname");
				if (profRem.getAppAuth(curAppName)) {
					// the options string holds all permissions of the application
					if (profRem.getAppOptions(curAppName).contains("RUNREPORTS"))
						appsWithReport.add(curAppName);
                }

            }
			return appsWithReport;

		} catch (Throwable t) {

		}
		return null;

	}

	/**
	 * Read from the profile once and cached; a failure leaves it null so it is tried again.
	 */
	public Map<Integer, Map<String, String>> getSystemOptionMap() {
		if (sysOptionMap == null) {
			try {
				sysOptionMap = mxSession.getProfile().getSystemOptionMap(mxSession.getUserInfo());
			} catch (RemoteException e) {
			} catch (MXException e) {
			}
        }

		return sysOptionMap;
	}

	/**
	 * Forces the next getModuleMap to read the modules again.
	 */
	public void clearModuleMap() {
		moduleMap = null;
	}

	public Map<Integer, Hashtable<String, String>> getModuleMap() {
		if (moduleMap == null) {
			try {
				moduleMap = mxSession.getProfile().getModules(getUserInfo());
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (MXException e) {
				e.printStackTrace();
			}
		}

		return moduleMap;
	}

	/**
	 * Built once by walking the module menu in order, keeping only apps with report rights. A
	 * module and a header are emitted just before the first kept app under them, and a header is
	 * emitted only when that app's SUBPOSITION is not "0". For example, module M, header H,
	 * allowed app A at position 1 and disallowed app B give {0: M, 1: H, 2: copy of A}.
	 */
	public Map<Integer, Map<String, String>> getReportsMap() {

		if (reportsMap == null) {

			reportsMap = new TreeMap<Integer, Map<String, String>>();

			Set<String> reportsSet = getAppsWithReportRights();

			Map<Integer, Hashtable<String, String>> moduleMap = getModuleMap();

			int counter = 0;

			Map<String, String> currentMenuItem = null;
			Map<String, String> currentHeader = null;
			String appName;
			String type;

			for (Iterator<Hashtable<String, String>> itx = moduleMap.values().iterator(); itx.hasNext();) {
				Map<String, String> menuItem = itx.next();

				type = menuItem.get("ELEMENTTYPE");
				appName = menuItem.get("KEY");

				// Only apps which have report perms will be enabled.

				if (type.equalsIgnoreCase("APP") && !reportsSet.contains(appName)) {
					continue;
				} else if (type.equalsIgnoreCase("module")) {
					currentMenuItem = menuItem;
					currentHeader = null;
					continue;
				} else if (type.equalsIgnoreCase("header")) {
					currentHeader = menuItem;
					continue;
				}

				if (currentMenuItem != null) {
					reportsMap.put(counter++, currentMenuItem);
					currentMenuItem = null;
                }

				if (currentHeader != null) {
					if (menuItem.get("SUBPOSITION").toString().equalsIgnoreCase("0") == false) {
						reportsMap.put(counter++, currentHeader);
                    }
					currentHeader = null;
                }

				// Kept apps are cloned so the extra reportevent entry does not change the cached
				// module map.
				@SuppressWarnings("unchecked")
				// Note that menuItem is actually a hashtable
				Map<String, String> item = (Map<String, String>) ((Hashtable<String, String>) menuItem).clone();
				item.put("reportevent", "reportFiles" + appName);
				reportsMap.put(counter++, item);

			}// for

		}

		return reportsMap;
	}

	/**
	 * Returns a one-element array that stays "" when the session is not connected or a lookup
	 * fails. The only exception is "productname", which returns the version array as it is.
	 */
	public String[] getSystemProperty(String propertyName) {

		String[] ret = new String[] { "" };

		if (!isConnected()) {
            return ret;
        }

		MXSession s = getMXSession();
		MXServerRemote remote = null;
		if (systemProperties == null) {
			try {
				remote = s.getMXServerRemote();
				systemProperties = remote.getSystemProperties();
			} catch (Throwable t) {
				systemProperties = null;
            }
        }

		if (propertyName.equalsIgnoreCase("appserver")) {
			try {
				remote = s.getMXServerRemote();
				ret[0] = remote.getAppServerNameandVersion();
			} catch (Throwable t) {
            }
        } else if (propertyName.equalsIgnoreCase("username")) {
			UserInfo userInfo = s.getUserInfo();
			ret[0] = userInfo.getUserName();
        } else if (propertyName.equalsIgnoreCase("productname")) {
			ret = Version.getStringForHelpAboutDialog();
        } else if (propertyName.equalsIgnoreCase("serveros")) {
			ret[0] = systemProperties.getProperty("os.name") + " " + systemProperties.getProperty("os.version");
        } else if (propertyName.equalsIgnoreCase("license")) {
			try {
				remote = s.getMXServerRemote();
				ret[0] = remote.getUserLicenseKey();
			} catch (Throwable t) {
            }
        } else if (propertyName.equalsIgnoreCase("MEA")) {
			try {
				remote = s.getMXServerRemote();
				List<String> meaInfo = remote.getMEAServerVersion();
				for (int x = 0; x < meaInfo.size(); x++) {
					ret[x] = meaInfo.get(x);
                }
			} catch (Throwable t) {
            }
        }
		return ret;
	}

	/**
	 * Counts as permanent when not connected or when the call fails.
	 */
	public boolean isPermanentLicense() {
		try {
			if (!isConnected())
				return true;
			MXSession s = getMXSession();
			MXServerRemote remote = s.getMXServerRemote();
			return remote.isPermanentLicense();
        } catch (Throwable t) {
			return true;
        }

	}

	/**
	 * "0" when not connected or when the call fails.
	 */
	public String getEvalDaysRemaining() {
		try {
			if (!isConnected())
				return "0";
			MXSession s = getMXSession();
			MXServerRemote remote = s.getMXServerRemote();
			return Integer.toString(remote.getEvalDaysRemaining());
        } catch (Throwable t) {
			return "0";
        }

    }

	public synchronized void invalidate() {
		valid = false;
	}

	/*
	 * A value below 1 means the timeout is not in effect.
	 */
	private long getTimeoutInterval() {
		return timeoutInterval;
	}

	public void useLeftContextInterval(boolean use) {
		useLeftContext = use;
	}

	public boolean usingContextInterval() {
		return useLeftContext;
	}

	/**
	 * Times out once the full interval has passed since the last stamp. For example, with
	 * 1,800,000 ms and a stamp at T, it times out at T + 1,800,000. While the left-context check
	 * is on, the shorter interval applies as well.
	 */
	public synchronized boolean hasTimedOut() {
		long interval = getTimeoutInterval();
		if (interval < 1)
			return false;
		long currentTime = System.currentTimeMillis();
		long last = lastAccessed().getTime();
		if (currentTime >= last + interval)
			return true;

		if (useLeftContext && leftContextInterval > 0) {
			if (currentTime >= last + leftContextInterval)
				return true;
        }

		return false;
	}

	/**
	 * Invalid once invalidated, closed, detached from its HTTP session or timed out, and it never
	 * becomes valid again.
	 */
	public synchronized boolean isValid() {
		if (valid && !closed) {
			if (httpSession != null) {
				valid = !hasTimedOut();
				if (!valid && uiSessionLogger.isDebugEnabled()) {
					uiSessionLogger.debug("UI session " + factoryId + " has timedout.");
				}
			} else {
				valid = false;
			}
		}
		return valid;
	}

	/**
	 * Returns "" rather than null for a missing parameter.
	 */
	public String getRequestParameter(String key) {

		String val = getRequest().getParameter(key);
		return val == null ? "" : val;
    }
    
	public void setPortalMode(boolean portalmode) {
		this.portalmode = portalmode;
	}

	public boolean getPortalMode() {
		return portalmode;
	}

	public void setTipPortalMode(boolean tipportalmode) {
		this.tipportalmode = tipportalmode;
	}

	public boolean getTipPortalMode() {
		return tipportalmode;
	}

	/**
	 * A design-mode session is its own designer session. Otherwise a linked one is used; failing
	 * that, one is looked up for the request marked as design mode, and as a last resort the
	 * factory creates one.
	 */
	public WebClientSession getDesignModeWebClientSession() {
		WebClientSession designerSession = designModeWebClientSession;
		if (designmode == true) {
			designerSession = this;
		} else if (designerSession == null) {

			request.setAttribute("designmode", "true");
			designerSession = WebClientRuntime.getWebClientRuntime().getWebClientSession(request);

			if (designerSession == null) {
				try {
					designerSession = WebClientSessionFactory.getWebClientSessionFactory().createSession(request, response);
                } catch (Throwable t) {
					t.printStackTrace();
                }
			}
		}
		return designerSession;

	}

	public void setDesignModeWebClientSession(WebClientSession wcs) {
		designModeWebClientSession = wcs;
	}

	public void setOriginalSession(WebClientSession wcs) {
		origSession = wcs;
    }
    
	public WebClientSession getOriginalSession() {
		return origSession;
    }
    
	public String getContextPath() {
		return getMaximoRequestContextURL();
	}

	public void setDesignmode(boolean flag) {
		designmode = flag;
	}

	public boolean getDesignmode() {
		return designmode;
	}

	public boolean getMobile() {
		return mobile;
	}

	public void setMobile(boolean setValue) {
		mobile = setValue;
	}

	/**
	 * Adds or Re-sets the count on a value in the performance data HASHMAP. To be used to track certain pieces of information during app performance
	 * tracking.
	 * 
	 * @param keyName
	 *            is the name that is used to group the data when displayed on the performance tab.
	 * @param sInputValue
	 *            is the inccremental data
	 */
	public void setPerformanceDataHASH(String keyName, String value) {
		// Parses the string as a long and adds it like the numeric variant.
		setPerformanceDataHASH(keyName, Long.parseLong(value));
	}

	/**
	 * Only runs while perfStat is on. For each app-event-target key, it keeps a running total and
	 * a count per keyName in the HTTP session; for example, timings of 40 and 60 under one name
	 * give "100" and "2". Failures are ignored.
	 */
	public void setPerformanceDataHASH(String keyName, long sInputValue) {

		if (perfStat) {
			try {

				HttpServletRequest thisRequest = getRequest();
				HttpSession session = thisRequest.getSession();
				TreeMap appPerfData = (TreeMap) session.getAttribute("performancedata");
				TreeMap<String, String> perfData = new TreeMap();
				TreeMap<String, String> perfNum = new TreeMap();

				String requestApplication = getCurrentAppId();
				String requestEvent = (String) session.getAttribute("requestevent");
				String requestTarget = (String) session.getAttribute("requesttarget");

				if (WebClientRuntime.isNull(requestApplication))
					requestApplication = "AppNotRegistered";
				if (WebClientRuntime.isNull(requestEvent))
					requestEvent = "EventNotRegistered";
				if (WebClientRuntime.isNull(requestTarget))
					requestTarget = "TargetNotRegistered";
				if (appPerfData != null) {

					perfData = (TreeMap<String, String>) appPerfData.get(requestApplication + "-" + requestEvent + "-" + requestTarget + "data");
					perfNum = (TreeMap<String, String>) appPerfData.get(requestApplication + "-" + requestEvent + "-" + requestTarget + "number");
				} else {
					appPerfData = new TreeMap();
                }

				if (perfData == null) {
					perfData = new TreeMap();
					perfData.put("0_*", "0");

					perfNum = new TreeMap();
					perfNum.put("0_*", "0");
				}
				String sExistingKeyValue = perfData.get(keyName);
				String sExistingCountValue = perfNum.get(keyName);
				int addCountOfKey = 1;

				if (sExistingKeyValue != null) {

					sInputValue += Integer.parseInt(sExistingKeyValue);
                }

				if (sExistingCountValue != null) {
					addCountOfKey += Integer.parseInt(sExistingCountValue);
                }

				perfData.put(keyName, Long.toString(sInputValue));
				perfNum.put(keyName, Integer.toString(addCountOfKey));

				appPerfData.put(requestApplication + "-" + requestEvent + "-" + requestTarget + "data", perfData);
				appPerfData.put(requestApplication + "-" + requestEvent + "-" + requestTarget + "number", perfNum);

				session.setAttribute("performancedata", appPerfData);

			} catch (Exception e) {
            }
        }
	}

	/**
	 * Clears out the Performance Data HASH. This should be called at the beginning of the event handling loop.
	 */
	public void clearPerformanceDataHASH(String appname) {
		// Resets this app's data and count maps for the current event and target to a single "0_*"
		// entry. Only runs while perfStat is on.
		if (perfStat) {

			HttpServletRequest thisRequest = getRequest();
			HttpSession session = thisRequest.getSession();
			TreeMap<String, String> perfData = new TreeMap();
			TreeMap<String, String> perfNum = new TreeMap();

			if (appname != null) {
				String requestEvent = (String) session.getAttribute("requestevent");
				String requestTarget = (String) session.getAttribute("requesttarget");

				if (requestEvent == null)
					requestEvent = "EventNotRegistered";
				if (requestTarget == null)
					requestTarget = "TargetNotRegistered";

				TreeMap appPerfData = (TreeMap) session.getAttribute("performancedata");
				if (appPerfData == null) {
					appPerfData = new TreeMap();
                }

				perfData.put("0_*", "0");
				perfNum.put("0_*", "0");

				appPerfData.put(appname + "-" + requestEvent + "-" + requestTarget + "data", perfData);
				appPerfData.put(appname + "-" + requestEvent + "-" + requestTarget + "number", perfNum);
				session.setAttribute("performancedata", appPerfData);
			}
		}
	}

	/**
	 * Clears out all the performance data that has been collected to date.
	 * 
	 */
	public void clearAllTracking() {

		// Removes every app's performance data from the HTTP session.
		HttpServletRequest thisRequest = getRequest();
		HttpSession session = thisRequest.getSession();

		session.removeAttribute("performancedata");

	}

	/**
	 * Cache the gotomenu control.
	 * 
	 * @param ci
	 *            the control that is the GOTO menu that the user clicked to open this application
	 */
	public void cacheGotoMenu(ControlInstance ci) {
		gotoMenu = ci;
	}

	public ControlInstance getCacheGoToMenu() {
		return gotoMenu;
	}

	/**
	 * Clears the cached value for the GOTO menu in this session
	 */
	public void clearCachedGotoMenu() {
		gotoMenu = null;
	}

	/**
	 * Returns the client UI session id.
	 * 
	 * @return the client session id.
	 */
	public String getUISessionID() {
		return uiSessionID;
	}

	/**
	 * Set the client UI session id.
	 * 
	 * @param uiSessionID
	 *            the client session id.
	 */
	public void setUISessionID(String uiSessionID) {
		this.uiSessionID = uiSessionID;
	}

	public void setSessionFound(boolean flag) {
		setSessionFound = flag;
	}

	public boolean isSessionFound() {
		return setSessionFound;
	}

	public void valueBound(HttpSessionBindingEvent arg0) {
	}

	/**
	 * Unbinding from the HTTP session, whether on removal or session end, closes this UI session.
	 */
	public void valueUnbound(HttpSessionBindingEvent arg0) {
		close();
	}

	public boolean isWebReplayEnabled() {
		return WebReplayHandler.isEnabled();
	}

	/**
	 * Only takes effect when web replay is enabled.
	 */
	public void setShowWebReplay(boolean show) {
		if (isWebReplayEnabled()) {
			this.webReplayEnabled = show;
        }
	}

	public boolean getShowWebReplay() {
		return webReplayEnabled;
	}

	public boolean showWebReplay(HttpServletRequest request, HttpServletResponse response) {
		if (isWebReplayEnabled()) {
			this.webReplayEnabled = WebReplayHandler.showWebReplay(request, response);
			return this.webReplayEnabled;
        } else {
			return false;
        }
	}

	public void hideWebReplay(HttpServletRequest request, HttpServletResponse response) {
		if (isWebReplayEnabled()) {
			this.webReplayEnabled = false;
			WebReplayHandler.hideWebReplay(request, response);
        }
	}

	public boolean getDebug() {
		if (debuglevel > 0) {
			return true;
        } else {
			return false;
        }
	}

	public int getDebugLevel() {
		return debuglevel;
	}

	/**
	 * "" when no event log was posted.
	 */
	public String getEventLog() {
		String log = eventLog;
		if (log == null)
			log = "";
		return log;
	}

	/**
	 * If left parses but top does not, left keeps its new value and top its old one.
	 */
	public void setDebugDock(String left, String top) {
		try {
			debugDockLeft = Integer.parseInt(left);
			debugDockTop = Integer.parseInt(top);
		} catch (Exception ex) {

        }
	}

	public void setAccessibilityMode(boolean mode) {
		accessibilityMode = mode;
	}

	public boolean getAccessibilityMode() {
		return accessibilityMode;
	}

	/**
	 * Falls back to the built-in SystemEventHandler class and links the new handler to this
	 * session. A failure is printed and leaves the previous handler in place.
	 */
	void setSystemEventHandler(String className) {
		Class<EventHandlerInterface> handlerClass = null;
		if (className == null)
			className = "psdi.webclient.system.controller.SystemEventHandler";
		try {
			handlerClass = (Class) Class.forName(className);
			systemEventHandler = handlerClass.newInstance();
			systemEventHandler.setWebClientSession(this);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
	}

	public EventHandlerInterface getSystemEventHandler() {
		return systemEventHandler;
	}

	/**
	 * Removes this session from the session manager stored under "_WCSM_", then closes it.
	 */
	public void cleanup() {
		if (this.httpSession != null) {
			WebClientSessionManager wcsm = (WebClientSessionManager) this.httpSession.getAttribute("_WCSM_");
			if (wcsm != null) {
				wcsm.removeWebClientSession(this);
            }
        }
		close();
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getCssPath() {
		return cssPath;
	}

	public void setImagePath(String path) {
		path = addTerminatingSlash(path);
		imagePath = path;
	}

	public void setCssPath(String path) {
		path = addTerminatingSlash(path);
		cssPath = path;
	}

	/**
	 * Adds a missing trailing slash, e.g. "img" gives "img/"; blank paths are left as they are.
	 */
	private String addTerminatingSlash(String path) {
		if (path.trim().length() != 0 && path.charAt(path.length() - 1) != '/') {
			path = path + "/";
        }
		return path;
	}

	public boolean isCombinedSetValue() {
		return combinedSetValue;
	}

	public boolean subFrameAllowed() {
		return allowInSubFrame;
	}

	public void forceMessagesToMainPage(boolean forceMain) {
		messagesOnMainPage = forceMain;
	}

	/**
	 * Read-once flag: returns the setting and resets it to false.
	 */
	public boolean getForceMessagesToMainPage() {
		boolean forceMain = messagesOnMainPage;
		messagesOnMainPage = false;
		return forceMain;
	}

	public void setAdvancedLongOp(boolean advanced) {
		advancedLongOp = advanced;
	}

	public boolean isAutomationOn() {
		return automationOn;
    }

	public void turnAutomationOn() {
		automationOn = true;
	}

	/**
	 * No records raises "norecord". Exactly one record moves the list tab to the insert tab. More
	 * than one moves to the list tab.
	 */
	public static void checkResults(DataBean results, WebClientSession clientSession, AppInstance app) throws MXException, RemoteException {
		if (results.getMbo(0) == null) {
			throw new MXApplicationException("system", "norecord");
		} else if (results.getMbo(0) != null && results.getMbo(1) == null) {
			if (app.onListTab()) {
				clientSession.queueEvent(new WebClientEvent("gototab", clientSession.getCurrentAppId(), "insert", clientSession));
            }
		} else {
			clientSession.queueEvent(new WebClientEvent("gototab", clientSession.getCurrentAppId(), "list", clientSession));
        }

    }

	/**
	 * On the dialog, replaces the qbeclear button with the library's restore-default and revise
	 * buttons, in that order and at the same place. It skips this when a revise button already
	 * exists, so the element is changed only once. Edits are synchronized on the owner document.
	 */
	public Element replaceQbeclearButton(Element dialogElement) {
		Node appDefaultElement = null;
		Node reviseElement = null;

		appDefaultElement = WebClientRuntime.getWebClientRuntime().getLibraryDescriptor("library", this).getElement("qbe_restoreappdefault_button");

		reviseElement = WebClientRuntime.getWebClientRuntime().getLibraryDescriptor("library", this).getElement("qbe_revisebutton");

		synchronized (dialogElement.getOwnerDocument()) {
			Node parent = null;
			Node qbeclearNode = null;
			Node reviseNode = null;

			NodeList pushbuttons = dialogElement.getElementsByTagName("pushbutton");
			for (int i = 0; i < pushbuttons.getLength(); i++) {
				Element pushbutton = (Element) pushbuttons.item(i);
				if (pushbutton != null) {
					Attr mxeventattr = pushbutton.getAttributeNode("mxevent");

					if (mxeventattr != null && mxeventattr.getValue().equals("qbeclear")) {
						qbeclearNode = (Element) pushbuttons.item(i);
						parent = pushbutton.getParentNode();
                    }

					Attr mxmenutypeattr = pushbutton.getAttributeNode("menutype");
					if (mxmenutypeattr != null && mxmenutypeattr.getValue().equals("SEARCHMOREREVISE")) {
						reviseNode = (Element) pushbuttons.item(i);
                    }
                }
            }
			if (reviseNode == null && parent != null && reviseElement != null && appDefaultElement != null) {
				Node newappDefaultNode = parent.getOwnerDocument().importNode(appDefaultElement, true);
				Node newreviseNode = parent.getOwnerDocument().importNode(reviseElement, true);

				parent.insertBefore(newappDefaultNode, qbeclearNode);
				parent.insertBefore(newreviseNode, qbeclearNode);
				parent.removeChild(qbeclearNode);
            }

        }
		return dialogElement;
    }
    
	/**
	 * An empty value removes the more-information button. Otherwise the library's fieldhelp_b1
	 * button is imported, given the value, and put before the dialogclose button. Edits are
	 * synchronized on the owner document.
	 */
	public Element addMoreinfoButton(Element dialogElement, String value) {
		synchronized (dialogElement.getOwnerDocument()) {
			Node parent = null;
			Node okNode = null;
			Node moreinfoButton = null;

			NodeList pushbuttons = dialogElement.getElementsByTagName("pushbutton");
			for (int i = 0; i < pushbuttons.getLength(); i++) {
				Element pushbutton = (Element) pushbuttons.item(i);
				if (pushbutton != null) {

					Attr mxeventattr = pushbutton.getAttributeNode("mxevent");
					if (mxeventattr != null) {
						if (mxeventattr.getValue().equals("dialogclose")) {
							okNode = (Element) pushbuttons.item(i);
							parent = pushbutton.getParentNode();
                        } else if (mxeventattr.getValue().equals("morefieldhelp"))
							moreinfoButton = (Element) pushbuttons.item(i);
                    }
                }
            }
			if ("".equals(value)) {
				if (parent != null && moreinfoButton != null) {
					parent.removeChild(moreinfoButton);
                }
				return dialogElement;
            }
			Node morehelpElement = WebClientRuntime.getWebClientRuntime().getLibraryDescriptor("library", this).getElement("fieldhelp_b1");
			if (morehelpElement != null && parent != null) {
				morehelpElement = parent.getOwnerDocument().importNode(morehelpElement, true);
				morehelpElement.getAttributes().getNamedItem("value").setNodeValue(value);
				parent.insertBefore(morehelpElement, okNode);
            }

		}
		return dialogElement;
    }
    
	public boolean isMaximoOrTivoliBrand() throws MXException, RemoteException {
		// Branding 0 is counted as 3; the result is true only for 1 or 3.
		int branding = getMXSession().getBranding();
		if (branding == 0) // 0 is treated as the Maximo brand
			branding = 3;
		if (branding != 1 && branding != 3) {
			return false;
        } else {
			return true;
        }
	}
    
	/**
	 * With killIt set, closes the current page if it is a popup, then records the choice for
	 * wasPopupKilled.
	 */
	public void killPopup(boolean killIt) {
		PageInstance currentPage = getCurrentPage();

		if (killIt) {
			if (currentPage != null && currentPage.getType().equals("popup")) {
				getCurrentApp().popPage(null, false);
            }
        }
		killPop = killIt;
	}

	/**
	 * Closes a popup when the event opens a menu or targets something that is neither a component
	 * nor a control on the popup.
	 */
	public void killPopup(WebClientEvent event) {
		PageInstance currentPage = getCurrentPage();

		if (currentPage != null && currentPage.getType().equals("popup")) {

			String eventType = event.getType();
			String targetId = event.getTargetId();

			if (eventType.equals("showmenu") || eventType.toLowerCase().equals("showmenubarmenu") || (currentPage.getComponentInstance(targetId) == null && currentPage.getControlInstance(targetId) == null)) {
				killPopup(true);
            }
		}
	}

	public boolean wasPopupKilled() {
		return killPop;
    }
    
	/**
	 * Returns the absolute URL to the Maximo request.
	 */
	public String getMaximoRequestURI() {
		// Base URL plus the request URI, or null if building it fails.
		String baseURL = null;
		try {
			String requestURI = getRequest().getRequestURI().toString();
			baseURL = getMaximoBaseURL();

			return baseURL + requestURI;
        } catch (Exception e) {
			e.printStackTrace();
        }
		return null;
    }

	/**
	 * Returns the absolute URL to the Maximo request.
	 */
	public String getMaximoRequestURL() {
		return WebClientRuntime.getMaximoRequestURL(getRequest());
    }

	/**
	 * Returns the absolute URL to the Maximo request context.
	 */
	public String getMaximoRequestContextURL() {
		// Cached from the first request that asks, then reused.
		if (maximoContextUrl == null) {
			maximoContextUrl = WebClientRuntime.getMaximoRequestContextURL(getRequest());
        }

		return maximoContextUrl;
	}

	/**
	 * Returns the absolute base URL to the Maximo context.
	 */
	public String getMaximoBaseURL() {
		if (maximoBaseUrl == null) {
			maximoBaseUrl = WebClientRuntime.getMaximoBaseURL(getRequest());
        }

		return maximoBaseUrl;
	}

	public String getDefautlFormat() {
		return defaultFormat;
	}

	public void setDefautlFormat(String defaultFormat) {
		this.defaultFormat = defaultFormat;
	}

	/*
	 * Checks to see if we need to display the images for the skin
	 */
	public boolean wereImagesPreLoaded() {
		// Skins are recorded by name, with the empty name counted as "classic".
		String sName = getSkinName();

		if (sName.length() == 0)
			sName = "classic";

		if (cachedSkins.get(sName) != null) {
			return true;
        } else {
			return false;
        }
	}

	public void setImagesPreLoaded(boolean pre) {
		String sName = getSkinName();
		if (sName.length() == 0)
			sName = "classic";

		if (pre) {
			cachedSkins.put(sName, "true");
        } else {
			cachedSkins.remove(sName);
        }
	}

	/**
	 * Returns a copy so callers cannot move the recorded access time.
	 */
	public synchronized Date lastAccessed() {
		return (Date) timeStamp.clone();
	}

	/**
	 * Records the current time as the last access that hasTimedOut measures from.
	 */
	public synchronized void stamp() {
		timeStamp = new Date();
    }
    
	/*
	 * Cleanup and close the WCS
	 */
	synchronized void close() {
		// A second call does nothing. The stack and async manager are released first, then every
		// reference is set to null and closed is set, so isValid reports false from then on.
		if (closed == true) {
			return;
        }
		valid = false;
		if (uiSessionLogger.isDebugEnabled()) {
			uiSessionLogger.debug("UI session " + factoryId + " (uisessionid=" + uiSessionID + ") closed.");
		}
		try {
			clearStack();
		} catch (Throwable t) {
			t.printStackTrace();
		}

		if (asyncManager != null) {
			asyncManager.cleanUp();
		}
		asyncManager = null;

		httpSession = null;
		request = null;
		response = null;
		mxSession = null;
		moduleMap = null;
		userApps = null;
		maxAppsSet = null;
		sysOptionMap = null;
		reportsMap = null;
		appStack = null;
		eventQueue = null;
		currentEvent = null;
		originalEvent = null;
		currentEventHandler = null;
		warningList = null;
		maxMessageMboSet = null;
		spellSessionAdapter = null;
		pausedQueue = null;
		messageBoxQueue = null;
		runnableObj = null;
		gotoMenu = null;
		adaptorInstance = null;
		director = null;
		origSession = null;
		systemEventHandler = null;
		designModeWebClientSession = null;
		designmode = false;
		webReplayEnabled = false;
		cachedSkins = null;
		uiSessionLogger = null;
		closed = true;
		
        startCenterCacheMap = null;
        conditionalUIHelper = null;
                
        sfExceptionInfo = null;
        exceptionInfo = null;
        questionInfo = null;
        warningInfo = null;
        errorIconJSON = null;
    }

	public String getFactoryId() {
		return factoryId;
	}

	/**
	 * null when nothing is cached under the key.
	 */
	public Object getStartCenterCache(String key) {
		Object obj = startCenterCacheMap.get(key);
		return obj;
	}

	public void setStartCenterCache(String key, Object obj) {
		// Null keys and values are ignored because the concurrent map rejects them.
		if (key == null || obj == null) {
			return;
        }
		startCenterCacheMap.put(key, obj);
	}

	/**
	 * Removes the start center list cache and the portlet caches.
	 */
	public void resetStartCenterCache() {
		// Removes the start-center list and then every portlet cache.
		startCenterCacheMap.remove("StartCenterListCache");
		resetPortletCaches();
	}

	/**
	 * Reset all the cached data when reseting portlets.
	 */
	public void resetPortletCaches() {
		// Removes the layout cache and every key starting with "PORTLETCHACHE_".
		startCenterCacheMap.remove("PortletlLayoutCache");
		this.clearPortletCacheSelectively("PORTLETCHACHE_");
	}

	/**
	 * 
	 * @param prefix
	 *            the prefix of the cache keys to remove.
	 */
	public void clearPortletCacheSelectively(String prefix) {
		// Walks a copy of the key set so removals don't affect the walk.
		HashSet<String> keys = new HashSet<String>(startCenterCacheMap.keySet());
		Iterator<String> caches = keys.iterator();

		while (caches.hasNext()) {
			String cacheId = caches.next();
			if (cacheId.startsWith(prefix) && startCenterCacheMap.containsKey(cacheId)) {
				startCenterCacheMap.remove(cacheId);
				if (this.getDebug()) {
					System.out.println("***StartCenter Debug : Clearing out portlet specific cache " + cacheId);
                }
            }
        }
    }

	/**
	 * Selectively remove KPI codes when an update is made to a KPI object.
	 * 
	 * @param kpiName
	 *            Name of the kpi to remove from any cache
	 */
	public void clearPortletCacheOnKPIChange(String kpiName) {
		// Every cache whose key contains "kpi" holds a vector of KPI tables. A cache with any
		// entry whose kpiid matches is removed.
		HashSet<String> keys = new HashSet<String>(startCenterCacheMap.keySet());
		Iterator<String> caches = keys.iterator();
		while (caches.hasNext()) {
			String cacheId = caches.next();
            if (cacheId.indexOf("kpi") > -1) {
                Vector<Hashtable<String, ?>> data = (Vector<Hashtable<String, ?>> )startCenterCacheMap.get(cacheId);
                int len = data.size();
                for (int i = 0; i < len; i++) {
                    Hashtable<String, ?> kpi = (Hashtable<String, ?>) data.elementAt(i);
                    if (kpi.get("kpiid").toString().equals(kpiName)) {
                        startCenterCacheMap.remove(cacheId);
                    }
                }
            }
        }
    }

	/**
	 * This is to clear the cache of report(replist) whenever any change is made to a reprot via Report Bean.
	 * 
	 * @param reportId
	 *            The report ID to check against the sequence all report list cache(context dependent)
	 * @throw MXException when any error occurs during this process.
	 */
	public void clearPortletCacheOnReportChange(String reportId) throws MXException {
		// Report-list caches hold entries at keys 1, 2, 3 and so on, and the walk stops at the
		// first missing key. An entry matches when "reportname$appname$reportnum" equals reportId;
		// for example, "r$a$1". A match removes the cache and its "_start" entry.
		HashSet<String> keys = new HashSet<String>(startCenterCacheMap.keySet());
		Iterator<String> caches = keys.iterator();
		while (caches.hasNext()) {
			String cacheId = caches.next();
			if (cacheId.endsWith("replistcfg")) {
				NavigableMap<Integer, Object> data = (NavigableMap<Integer, Object>) startCenterCacheMap.get(cacheId);
				int i = 0;
				while (true) {
					Object obj = data.get(i + 1);
					if (obj == null) {
						break;
                    }
					if (obj instanceof java.util.HashMap) {
						Map<String, String> al = (HashMap<String, String>) obj;
						if (al == null) {
							break;
                        }

						String repNum = al.get("report.reportnum");
						String repApp = al.get("appname");
						String repName = al.get("reportname");
						String repvalue = repName + "$" + repApp + "$" + repNum;

						if (repvalue.equals(reportId)) {
							// found the report in the cache list, need to remove the report and the cache
							startCenterCacheMap.remove(cacheId);
							// Also need to remove the startup parameter as the
							// client will remember
							startCenterCacheMap.remove(cacheId + "_start");
                        }
                    }
					i++;
                }
            }

        }
    }

	public void clearStartCenterCache(String key) {
		startCenterCacheMap.remove(key);
	}

	public boolean hasStartCenterCache(String key) {
		return startCenterCacheMap.containsKey(key);
    }
    
	/**
	 * Async needs runtime support and is always off in accessibility mode.
	 */
	public boolean isAsyncEnabled() {
		return WebClientRuntime.getWebClientRuntime().isAsyncEnabled() && !accessibilityMode;
    }

	public AsyncRequestManager getAsyncRequestManager() {
		return asyncManager;
	}

	public void performApplink(boolean canApplink) {
		performApplink = canApplink;
	}

	public boolean canPerformApplink() {
		return performApplink;
	}

	/**
	 * Performs a render deferred by an XHR request once, because the flag is cleared before
	 * rendering.
	 */
	public void processRender() {
		if (allowRender) {
			allowRender = false;
			handleEvent(new WebClientEvent("render", getCurrentApp().getId(), getCurrentEvent(), this));
        }
	}

	public int getDebugDockLeft() {
		return debugDockLeft;
    }
    
	/*
	 * Return the distance from top that we dock the window
	 */
	public int getDebugDockTop() {
		return debugDockTop;
	}

	public double getIEVersion() {
		return IEVersion;
	}

	public void setInFrameset(boolean isInFrameset) {
		inFrameset = isInFrameset;
	}

	public boolean isInFrameset() {
		return inFrameset;
	}

	public boolean canUseStaticIds() {
		return WebClientRuntime.getWebClientRuntime().canUseStaticIds();
	}

	/*
	 * Get the skin image path based on the locale
	 */
	public String getImageSourcePath() {
		// Builds the base, then the skin folder and "images/". Right-to-left languages (AR, HE)
		// add "rtl/", and the image path comes last. For example, skin "abc" with a relative path
		// and Hebrew gives "../webclient/skins/abc/images/rtl/" plus the image path.
		boolean useAbsPath = Boolean.parseBoolean(WebClientRuntime.getWebClientProperty("webclient.useabsoluteimagepath"));
        StringBuilder path = new StringBuilder();
        if(this.getTipPortalMode()) {
            path.append("../MaximoIntegration/webclient");
        } else if(useAbsPath){
            path.append(this.getMaximoRequestContextURL()).append("/webclient");
        } else {
            path.append("../webclient");
        }
        path.append('/').append(this.getSkin()).append("images/");
        String langcode = this.getUserInfo().getLangCode();
        if(langcode.equalsIgnoreCase("AR") || langcode.equalsIgnoreCase("HE")) {
            path.append("rtl/");
        }
		path.append(this.getImagePath());
		return path.toString();
		
	}

	/**
	 * E, W and Q map to the critical, warning and question images; any other suffix, null
	 * included, maps to the information image.
	 */
	public String getDialogIcon(String suffix ) {
		String dialogicon = "st_MessageInformation.png";

		if ( "E".equals(suffix) ) {
			dialogicon = "st_MessageCritical.png";
		} else if ( "W".equals(suffix) ) {
			dialogicon = "st_MessageWarning.png";
		} else if ( "Q".equals(suffix) ) {
			dialogicon = "st_MessageQuestion.png";
		}
		
		return dialogicon;
	}
	
	/**
	 * Created on first use with the async warning text; the other three getters follow the same
	 * pattern with the exception text.
	 */
	public ContainerErrorInfo getWarningInfo() {
		if (warningInfo == null) {
			warningInfo = new ContainerErrorInfo("warning", 
					getMessage("async", "container_warning"));
		}
		return warningInfo;
	}
	
	public ContainerErrorInfo getSmartFillExceptionInfo() {
		if (sfExceptionInfo == null) {
			sfExceptionInfo = new ContainerErrorInfo("smartfill", 
					getMessage("async", "container_exception"));
		}
		return sfExceptionInfo;
	}
	
	public ContainerErrorInfo getExceptionInfo() {
		if (exceptionInfo == null) {
			exceptionInfo = new ContainerErrorInfo("error", 
					getMessage("async", "container_exception"));
		}
		return exceptionInfo;
	}
	
	public ContainerErrorInfo getQuestionInfo() {
		if (questionInfo == null) {
			questionInfo = new ContainerErrorInfo("question", 
					getMessage("async", "container_exception"));
		}
		return questionInfo;
	}
	
	/**
	 * Return the error JSON object
	 * 
	 * @return
	 */
	public JSONObject getContainerErrorIconJSON(){
		// Built once from the four container infos, keyed by each info's type, with its tooltip
		// and image event.
		if (errorIconJSON == null) {
			errorIconJSON = new JSONObject();
			JSONObject typeObject = new JSONObject();
			typeObject.put("tooltip", this.getExceptionInfo().getTooltip());
			typeObject.put("event", this.getExceptionInfo().getImageEvent());
			errorIconJSON.put(this.getExceptionInfo().getType(), typeObject);
			
			typeObject = new JSONObject();
			typeObject.put("tooltip", this.getWarningInfo().getTooltip());
			typeObject.put("event", this.getWarningInfo().getImageEvent());
			errorIconJSON.put(this.getWarningInfo().getType(), typeObject);

			typeObject = new JSONObject();
			typeObject.put("tooltip", this.getQuestionInfo().getTooltip());
			typeObject.put("event", this.getQuestionInfo().getImageEvent());
			errorIconJSON.put(this.getQuestionInfo().getType(), typeObject);
					
			typeObject = new JSONObject();
			typeObject.put("tooltip", this.getSmartFillExceptionInfo().getTooltip());
			typeObject.put("event", this.getSmartFillExceptionInfo().getImageEvent());
			errorIconJSON.put(this.getSmartFillExceptionInfo().getType(), typeObject);
		}
		return errorIconJSON;
	}
	
	/**
	 * Return the ConditionalUI Helper
	 * @return
	 * 	the conditional UI helper object
	 */
	public ConditionalUIHelper getConditionalUIHelper() {
		// Created on first use with this session.
		if (conditionalUIHelper == null){
			conditionalUIHelper = new ConditionalUIHelper(this);
		}
		return conditionalUIHelper;
	}
	@Override
	public String toString(){
		// Shows the UI session id with the current app and page ids, which are null when no app is
		// open.
		return new StringBuilder().append("id: ").append(uiSessionID)
				.append(", appId:").append(this.getCurrentAppId())
				.append(", pageId:").append(this.getCurrentPageId()).toString(); 
	}
	

}
