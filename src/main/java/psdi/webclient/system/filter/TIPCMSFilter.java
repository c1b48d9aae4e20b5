/*
 * Post-processes Maximo web client pages so that they offer launch-in-context entries from a
 * context menu service. Each request first runs the rest of the chain into a capturing response
 * wrapper. Then one of three things happens: a window.open call is injected when the "value"
 * parameter names a launch entry registered earlier; menu items marked "cmsitem" are expanded into
 * generated rows and submenus; or the captured page is written back unchanged. The entries come
 * from a JDBC registry, a SOAP web service or a portlet service, chosen by callType, which
 * cacheCmsRegistry sets from the server configuration. Most state is static and shared across
 * requests and instances, and doFilter touches it only under the class lock.
 */
package psdi.webclient.system.filter;

import com.ibm.isclite.service.datastore.contextmenu.ContextMenuService;
import com.ibm.isclite.service.datastore.contextmenu.ContextMenuServiceException;
import com.ibm.isclite.webservice.datastore.contextmenu.ExcludeApplicationIDWS;
import com.ibm.isclite.webservice.datastore.contextmenu.LaunchEntryWS;
import com.ibm.isclite.webservice.datastore.contextmenu.LaunchTypeWS;
import com.ibm.isclite.webservice.datastore.contextmenu.LaunchedApplicationParameterWS;
import com.ibm.isclite.webservice.datastore.contextmenu.NameValueWS;
import com.ibm.isclite.webservice.datastore.contextmenu.ResourceContextFiltersWS;
import com.ibm.isclite.webservice.datastore.contextmenu.ResourceNamingAttributesWS;
import com.ibm.isclite.webservice.datastore.contextmenu.SubstitutionVariableWS;
import com.ibm.isclite.webservice.datastore.contextmenu.impl.ContextMenuServiceLocator;
import com.ibm.isclite.webservice.datastore.contextmenu.impl.ContextMenuSoapBindingStub;
import com.ibm.tivoli.contextmenuservice.CmsRegistryFactory;
import com.ibm.tivoli.contextmenuservice.ICmsRegistry;
import com.ibm.tivoli.contextmenuservice.ILaunchEntry;
import com.ibm.tivoli.contextmenuservice.exception.CmsException;
import com.ibm.tivoli.contextmenuservice.impl.ExcludeApplicationIDImpl;
import com.ibm.tivoli.contextmenuservice.impl.LaunchTypeImpl;
import com.ibm.tivoli.contextmenuservice.impl.ResourceContextFiltersImpl;
import com.ibm.tivoli.contextmenuservice.impl.ResourceNamingAttributesImpl;
import com.ibm.tivoli.contextmenuservice.impl.SubstitutionVariableImpl;
import com.ibm.tivoli.contextmenuservice.internal.impl.LaunchEntryImpl;
import com.ibm.tivoli.contextmenuservice.transform.DisTransformToCDM;
import com.ibm.tivoli.dataintegration.DataIntegrationServices;
import com.ibm.websphere.security.auth.WSSubject;
import com.ibm.websphere.security.cred.WSCredential;
import com.ibm.ws.security.util.Base64Coder;
import com.ibm.ws.security.util.StringUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.security.auth.Subject;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.Stub;

import psdi.server.MXServer;
import psdi.util.DBConnect;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;

/**
 * Follows the servlet Filter lifecycle: init reads the log level, doFilter handles each request,
 * and destroy closes the two cached JDBC connections.
 */
public class TIPCMSFilter implements Filter {
	/**
	 * JNDI name that getContextMenuService looks up to reach the portlet service used by the
	 * callType 2 path.
	 */
	private static final String JNDI_PORTLET_SERVICE_NAME = "portletservice/com.ibm.isclite.service.datastore.contextmenu.ContextMenuService";
	private ContextMenuService contextMenuService = null;
	/**
	 * Passed unchanged as the query arguments to the portlet service in getCMSDirectly.
	 */
	private static List tlaunchTypes = null;
	private static List texcludeApplicationIDs = null;
	private static Map toptions = null;
	private static List tresourceContextFilters = null;
	private static List tresourceNamingAttributes = null;
	private static List tsubstitutionVariables = null;
	/**
	 * Result of the last portlet service query; being static, it persists across requests.
	 */
	private static List launchEntries = null;
	/**
	 * While true, getCMSDirectly skips the portlet service query and only logs launchEntries.
	 */
	private static boolean detailsCommand = false;
	/**
	 * Selects where launch entries come from: 0 before cacheCmsRegistry has run (or when the
	 * configuration could not be read), 1 for the SOAP web service, 2 for the portlet service, 3
	 * for the JDBC registry. This field is per instance, while the data it selects is static.
	 */
	private int callType = 0;

	/**
	 * Maps each entry's unique name to its entry object, a LaunchEntryWS on the web service path
	 * or an ILaunchEntry on the registry path. Menu building adds top-level entries and every
	 * nested child, so a later request whose "value" parameter equals a key is treated as a
	 * launch. doFilter clears the map after each launch.
	 */
	private static Map<String, Object> cmsLaunches = new HashMap<String, Object>();
	/**
	 * Registry query inputs rebuilt by getCMSStandalone and reused by the detail lookup of a later
	 * launch request, so a launch sees the inputs of the most recent menu build.
	 */
	private static List excludeApplicationIDs;
	private static List resourceContextFilters;
	private static List resourceNamingAttributes;
	private static List substitutionVariables;
	/**
	 * Opened by cacheCmsRegistry; it stays null until a CMS connection succeeds, and doFilter
	 * retries the caching on each request while it is null.
	 */
	private static ICmsRegistry cmsRegistry = null;

	/**
	 * Web service counterparts of the lists above, rebuilt by getCMSViaWebservice and sent again
	 * with getLaunchEntryDetails when an entry is launched.
	 */
	private static ExcludeApplicationIDWS[] excludeApplicationIDsWS;
	private static ResourceContextFiltersWS[] resourceContextFiltersWS;
	private static ResourceNamingAttributesWS[] resourceNamingAttributesWS;
	private static SubstitutionVariableWS[] substitutionVariablesWS;

	/**
	 * Created in getCMSViaWebservice and reused by doFilter for the detail call, so a launch on
	 * callType 1 depends on a menu build having set it first.
	 */
	private static ContextMenuSoapBindingStub stub;

	/**
	 * Pieces cut from the web client's menu template by fillTemplates. menuTemplate also marks
	 * whether the cutting has been done, because fillTemplates runs only while it is null.
	 */
	private static String menuTemplate = null;
	private static String menuItemTemplate;
	private static String parentMenuItemTemplate;
	private static String parentDiv;
	private static String subDiv;
	private static String emptySubDiv;
	/**
	 * Closing row and tags appended after generated rows, so every built menu and submenu ends its
	 * table and its div.
	 */
	private static final String endOfItem = "<tr><td></td></tr>";
	private static final String endOfDiv = "</table></div>";
	/**
	 * Opens each menu item in the template and in the rendered page; an item runs from here to the
	 * last "</tr>" before the following "<!--item end -->".
	 */
	private static final String menuStart = "<!--item start -->";
	private static String subScript;
	/**
	 * Per-request scratch state, reset at the start of findCMSLaunch. itemCounts counts rows per
	 * menu id; newDivs collects submenu divs that go after the main menu script. subItemList and
	 * itemList map a submenu or original item id to the comma-separated keys generated for it.
	 * contextMenuInfo holds the context block of the item being expanded.
	 */
	private static Map<String, Integer> itemCounts;
	private static ArrayList<String> newDivs;
	private static Map<String, String> subItemList;
	private static Map<String, String> itemList;
	private static String contextMenuInfo;

	/**
	 * Endpoint address, read from the webclient.CMSLocation property in fillTemplates and applied
	 * to the stub in getCMSViaWebservice.
	 */
	private static String cmsAddr;

	/**
	 * Connections kept open for the registry and for data integration; cacheCmsRegistry replaces
	 * them and destroy closes them.
	 */
	private static Connection cmsConnection = null;
	private static Connection disConnection = null;
	/**
	 * getCMSStandalone queries the registry only while this is non-null.
	 */
	private static DataIntegrationServices disObject = null;

	private FilterConfig fc;

	/**
	 * Date of the last successful registry load in MM.dd.yy form; reloadCachedRegistry compares it
	 * with today, so the registry is reloaded once per calendar day.
	 */
	private static String cmsCachedDate = "";

	/**
	 * Set from the "loglevel" init parameter; any value above zero enables log output and the
	 * printWS dumps.
	 */
	private static int debugLevel = 0;

	/**
	 * Looks up the portlet service home in a new InitialContext under JNDI_PORTLET_SERVICE_NAME
	 * and asks it for the ContextMenuService implementation, which is also stored in
	 * contextMenuService. Lookup failures propagate to getCMSDirectly as NamingException or
	 * PortletServiceUnavailableException.
	 */
	private ContextMenuService getContextMenuService() throws javax.naming.NamingException,
			com.ibm.portal.portlet.service.PortletServiceUnavailableException {
		// lookup up the portlet service from within the portlet context.
		javax.naming.Context ctx = new javax.naming.InitialContext();
		com.ibm.portal.portlet.service.PortletServiceHome contextMenuServiceHome = (com.ibm.portal.portlet.service.PortletServiceHome) ctx
				.lookup(JNDI_PORTLET_SERVICE_NAME);

		// get a reference to the service interface
		contextMenuService = (ContextMenuService) contextMenuServiceHome
				.getPortletService(ContextMenuService.class);
		return contextMenuService;
	}

	/**
	 * The order of steps matters: the registry is cached before the chain runs, and the whole
	 * downstream response is captured before anything is written. A CmsException, which the
	 * registry detail lookup can raise, is printed, and the request then ends without the captured
	 * page being written. IOException and ServletException propagate to the container.
	 */
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
	throws IOException, ServletException {

		log("doFilter:Entry");
		try {
      log("Calltype:"+ this.callType);
			// Caching is attempted while callType is still 0 and on every request while it is 3.
			// Once cacheCmsRegistry picks the web service (1), this block is skipped for the
			// instance. The class lock keeps concurrent requests from opening connections at the
			// same time.
			if (this.callType == 0 || this.callType == 3) {
				synchronized (TIPCMSFilter.class) {
				if (cmsRegistry == null) {
					cacheCmsRegistry();
				} else {
					// if a cached value already exists, reload it if it has
					// become invalid
					boolean reload = reloadCachedRegistry();
					if (reload) {
						cacheCmsRegistry();
					}
				}
				}

			}

			boolean inBEA = false;
			// A missing WAS.CellName system property is taken to mean a server other than
			// WebSphere: output then goes through the byte stream and a byte-capturing wrapper,
			// otherwise through the writer and a character-capturing wrapper. Every later write
			// uses the channel obtained here.
			if (System.getProperty("WAS.CellName") == null) {
				inBEA = true;
			}

			HttpServletResponse response = (HttpServletResponse) res;
			HttpServletRequest request = (HttpServletRequest) req;

			PrintWriter out = null;
			OutputStream outStream = null;
			HttpServletResponseWrapper wrapper = null;
			String myOut = "";

			// Content type and UTF-8 are set before getOutputStream or getWriter is called,
			// because an encoding set after the writer has been obtained no longer applies to it.
			res.setContentType("text/html");
			res.setCharacterEncoding("UTF-8");

			if (inBEA) {
				log("in BEA");
				outStream = res.getOutputStream();

				// The rest of the chain writes into the wrapper instead of to the client, so the
				// page can be rewritten before any of it reaches the browser.
				wrapper = new HttpResponseModifyWrapperToBytes(response);
				chain.doFilter(req, wrapper);
				// The captured bytes are decoded as UTF-8, the encoding declared above.
				myOut = new String(((HttpResponseModifyWrapperToBytes) wrapper).getData(), StandardCharsets.UTF_8);
				log("response:\n" + myOut);
			} else {
				log("in WAS");
				out = res.getWriter();

				wrapper = new HttpResponseModifyWrapper((HttpServletResponse) res);
				chain.doFilter(req, wrapper);
				myOut = new String(((HttpResponseModifyWrapper) wrapper).getData());
				log("response:\n" + myOut);
			}

			// The "value" parameter carries the id of the chosen menu item. It counts as a launch
			// only if an earlier menu build registered that id in cmsLaunches.
			String optionId = req.getParameter("value");

      boolean isLaunch;
      synchronized (TIPCMSFilter.class) {
        isLaunch = cmsLaunches.containsKey(optionId);
      }
      if (isLaunch) {
        // don't send response to browser, its a cms item
        String cmsUrlString = "";
        String target = "";
        String maximoContext = "";

        log("CallType=" + this.callType);

        LaunchEntryWS selectedCMSws;
        LaunchEntryWS launchEntryWS;
        synchronized (TIPCMSFilter.class) {
        // Each branch turns the stored entry into a final URL. Case 1 and the default ask the web
        // service for details, using the arrays saved by the last menu build. Case 3 asks the
        // registry, using the saved lists and the request locale. Case 2 leaves cmsUrlString
        // empty.
        switch (this.callType) {
        case 1:
          // get via webservice
          selectedCMSws = (LaunchEntryWS) cmsLaunches.get(optionId);
          launchEntryWS = stub.getLaunchEntryDetails(selectedCMSws,
              excludeApplicationIDsWS, resourceContextFiltersWS,
              resourceNamingAttributesWS, substitutionVariablesWS, null);
          cmsUrlString = launchEntryWS.getApplicationURL();
          break;
        case 2:
          // automatic via connection
          log("Not Implemented");
          break;
        case 3:
          ILaunchEntry selectedCMS = (ILaunchEntry) cmsLaunches
              .get(optionId);
          ILaunchEntry launchEntry = cmsRegistry
              .getLaunchEntryDetails(selectedCMS, excludeApplicationIDs,
                  resourceContextFilters, resourceNamingAttributes,
                  substitutionVariables, null, req.getLocale());

          // The session supplies Maximo's own context path, which separates launches into this
          // application from launches elsewhere.
          WebClientSession wcs = WebClientRuntime.getWebClientRuntime()
              .getWebClientSession(request);
          maximoContext = wcs.getContextPath();
          String sessId = "&uisessionid=" + wcs.getUISessionID();
          boolean addSessId = false;

          // Traced: with a browser window id and a registered URL starting with the context path,
          // the entry opens in '_self' and gets the UI session id. With a window id and any other
          // URL, it opens in that named window. Without a window id, it opens in '_self' inside
          // Maximo (no session id) and '_blank' outside. For example, context "/maximo",
          // registered URL "/maximo/ui/?event=x" and a window id give ", '_self'" plus
          // "&uisessionid=" and the id.
          if (launchEntry.getBrowserWindowId() != null) {
            if (launchEntry.getApplicationURLAsRegistered().startsWith(
                maximoContext)) {
              addSessId = true;
              target = ", '_self'";
            } else {
              // The window id is escaped because it lands inside a quoted script string.
              target = ",'" + escapeForScript(launchEntry.getBrowserWindowId()) + "'";
            }
          } else {
            if (launchEntry.getApplicationURLAsRegistered().startsWith(
                maximoContext)) {
              target = ", '_self'";
            } else {
              target = ", '_blank'";
            }
          }
          cmsUrlString = launchEntry.getApplicationURL();
          // The session id is joined with "&", so it reads as a parameter only when the resolved
          // URL already contains a "?".
          if (addSessId) {
            cmsUrlString = cmsUrlString + sessId;
          }
          break;
        default:
          // get via webservice
          selectedCMSws = (LaunchEntryWS) cmsLaunches.get(optionId);
          launchEntryWS = stub.getLaunchEntryDetails(selectedCMSws,
              excludeApplicationIDsWS, resourceContextFiltersWS,
              resourceNamingAttributesWS, substitutionVariablesWS, null);
          cmsUrlString = launchEntryWS.getApplicationURL();
        }
        }

        // The call goes in just before the first "</script" after "<body", so it becomes the last
        // statement of that script. Example: "<body><script>a();</script>" becomes
        // "<body><script>a(); addLoadMethod(\"window.open('u', '_blank')\") </script>". If "<body"
        // is absent, the search starts at the page start; if no "</script" follows, scriptEnd is
        // -1 and substring throws.
        int bodyTag = myOut.indexOf("<body");
        int scriptEnd = myOut.indexOf("</script", bodyTag);
        String partOne = myOut.substring(0, scriptEnd);
        String partTwo = myOut.substring(scriptEnd);
        String onLoad = " addLoadMethod(\"window.open('" + escapeForScript(cmsUrlString) + "'"
            + target + ")\") ";

        String fullText = partOne + onLoad + partTwo;
        // The bytes are the text in UTF-8, the encoding that the response declares.
        char[] chars = fullText.toCharArray();
        // The launch response is written on the channel obtained earlier and then closed, since
        // nothing else follows it.
        if (inBEA) {
          byte[] bytes = fullText.getBytes(StandardCharsets.UTF_8);

          outStream.write(bytes);
          outStream.close();
        } else {
          out.write(fullText);
          out.flush();
          out.close();
        }
        // Emptying the map means the same "value" does not launch again until a menu build has
        // registered it anew.
        synchronized (TIPCMSFilter.class) {
          cmsLaunches.clear();
        }
        return;
      }

			// A page containing "cmsitem" holds a menu to expand; any other page is passed through
			// as captured.
			int x = myOut.indexOf("cmsitem");
			if (x >= 0) {
				// menus part, need to work with
				String menuHtml;
				// Template filling and the whole menu rewrite run under the class lock, because
				// both write the static templates, cmsLaunches and the per-request scratch state.
				synchronized (TIPCMSFilter.class) {
				if (menuTemplate == null) {
					// first item, fill in the template items
					fillTemplates(request);
				}

				menuHtml = findCMSLaunch(myOut, req);
				}
				char[] chars = menuHtml.toCharArray();
				// On the byte path the rewritten page is encoded as UTF-8 here; the writer applies
				// the response encoding itself.
				if (inBEA) {
                    byte[] bytes = menuHtml.getBytes(StandardCharsets.UTF_8);

                    outStream.write(bytes);					
				} else {
					out.write(chars);
				}

			} else {
				// The wrapper's captured data is written as it came from the chain.
				if (inBEA) {
					log("in BEA, writing outputStream");
					outStream.write(((HttpResponseModifyWrapperToBytes) wrapper).getData());
					outStream.close();
				} else {
					log("in WAS, writing outputStream");

					out.write(((HttpResponseModifyWrapper) wrapper).getData());
					out.flush();
					out.close();
				}

			}
		} catch (CmsException ce) {
			ce.printStackTrace();
		}

	}
	
	/**
	 * The narrowing cast keeps only the low 8 bits of the char: 'A' (65) stays 65, while a char of
	 * value 0x141 becomes 0x41.
	 */
	private byte getByte(char c)
	{
		 return ((byte)c);
	}

	/*
	 * Encodes a value for a single-quoted string nested in the double-quoted
	 * argument of addLoadMethod; characters outside the URL set become \\uXXXX.
	 */
	private static String escapeForScript(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || ":/?&=.-_~%#+,;@".indexOf(c) >= 0) {
				sb.append(c);
			} else {
				// Produces the UTF-16 code unit as four lowercase hex digits; characters above
				// 0xFFFF arrive as two surrogate units, and each is escaped separately.
				sb.append(String.format("\\\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * Reads the Maximo configuration. A CMS.db.url entry selects the JDBC registry (callType 3);
	 * without it the web service is selected (1) and the method ends with nothing cached. For the
	 * registry it opens the CMS connection and registry, then the DIS connection and
	 * DataIntegrationServices. Each part prints its own failure and leaves earlier values in
	 * place. A RemoteException while fetching the configuration leaves callType unchanged.
	 */
	private void cacheCmsRegistry() throws CmsException {
	 	log("ENTRY:  cacheCmsRegistry()");
		Properties maximoProperties = null;
		try {
			maximoProperties = MXServer.getMXServer().getConfig();
		} catch (RemoteException re) {
			re.printStackTrace();
		}
		if (maximoProperties != null) {
			String url = maximoProperties.getProperty("CMS.db.url");
			log("Get connection to CMS; url: " + url);
			if (url != null) {
				// CMS database configured, use the registry directly
				callType = 3;
			} else {
				// get to connect via webservice when running under portlet
				callType = 1;
			}

			if (callType == 1) {
				log("DEBUG:  Not running standalone cms, no registry caching.");
				return;
			} else {
				String user = maximoProperties.getProperty("CMS.db.userid");
				String pass = maximoProperties.getProperty("CMS.db.password");
				String ownerId = user;
				String driver = maximoProperties.getProperty("CMS.db.driver");
				log("cms connection info");
				log("user=" + user);
				log("pass=" + (pass == null ? null : "********"));
				log("ownerid=" + ownerId);
				log("driver=" + driver);

				// The new connection and registry are built before the old connection is closed,
				// so a failure keeps the previous pair. cmsCachedDate moves only on success, so
				// after a failed reload the date still differs and the next request tries again.
				if (url != null && user != null && pass != null) {
					try {
						Class.forName(driver);
						Connection newCmsConnection = DBConnect.getConnection(url, user,
								pass, ownerId);
						try {
							cmsRegistry = CmsRegistryFactory.getRemoteDbRegistry(
									newCmsConnection, ownerId);
						} catch (Exception e) {
							closeQuietly(newCmsConnection);
							throw e;
						}
						closeQuietly(cmsConnection);
						cmsConnection = newCmsConnection;
						log("Successful CMS Registry connection for \nurl: "
								+ url + "\nuser " + user + "\ndriver "
								+ driver);
						// figure out today's date in MM.dd.yy format
						Date today = new Date();
						// Formatted in the default locale and time zone; only equality with
						// today's string matters.
						SimpleDateFormat formatter = new SimpleDateFormat(
								"MM.dd.yy");
						String todayStr = formatter.format(today);
						cmsCachedDate = todayStr;
					} catch (ClassNotFoundException cnfe) {
						cnfe.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				url = maximoProperties.getProperty("DIS.db.url");
				user = maximoProperties.getProperty("DIS.db.userid");
				pass = maximoProperties.getProperty("DIS.db.password");
				driver = maximoProperties.getProperty("DIS.db.driver");
				ownerId = user;

				log("dis connection info");
				log("url=" + url);
				log("user=" + user);
				log("pass=" + (pass == null ? null : "********"));
				log("ownerid=" + ownerId);
				log("driver=" + driver);

				// The new DIS connection replaces the field before the old one is closed, and a
				// fresh DataIntegrationServices is then initialised on it with no further
				// arguments.
				if (url != null && user != null && pass != null) {
					try {
						Class.forName(driver);
						Connection oldDisConnection = TIPCMSFilter.disConnection;
						TIPCMSFilter.disConnection = DBConnect.getConnection(url, user, pass, ownerId);
						closeQuietly(oldDisConnection);
						TIPCMSFilter.disObject = new DataIntegrationServices();
						disObject.init(TIPCMSFilter.disConnection, null, null,
								null, null);

						log("Successful DIS connection for \nurl: " + url
								+ "\nuser " + user + "\ndriver " + driver);
					} catch (ClassNotFoundException cnfe) {
						cnfe.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Returns true only on the JDBC registry path, and only when today's MM.dd.yy string differs
	 * from cmsCachedDate. After midnight the formatted string changes, so the first request of the
	 * day reloads.
	 */
	private boolean reloadCachedRegistry() throws CmsException {
		boolean reloadCache = false;
		// only the standalone registry is cached; reload it once the day changes
		if (this.callType == 3) {
			SimpleDateFormat formatter = new SimpleDateFormat("MM.dd.yy");
			String todayStr = formatter.format(new Date());
			if (!todayStr.equals(cmsCachedDate)) {
				reloadCache = true;
			}
		}
		return reloadCache;
	}

	/**
	 * Closes a connection that may be null and ignores any failure; used to discard a connection
	 * that has been replaced.
	 */
	private static void closeQuietly(Connection c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Cuts the web client menu template into reusable pieces, and also calls cacheExcludeApps and
	 * reads the web service address. Offsets add the length of the tag searched for so the slice
	 * includes it: "</div>" is 6 characters, "</tr>" is 5. The template must hold a top div with
	 * at least two marked items and a final div and script for submenus; a missing marker yields a
	 * -1 offset and substring throws.
	 */
	private void fillTemplates(HttpServletRequest request) {
		log("Entry:  fillTemplates()");
		WebClientRuntime wcr = WebClientRuntime.getWebClientRuntime();
		wcr.cacheExcludeApps();
		menuTemplate = WebClientRuntime.getMenuTemplateHTML().toString();
		cmsAddr = WebClientRuntime
				.getWebClientProperty("webclient.CMSLocation");

		// parent div
		int endOfTopDiv = menuTemplate.indexOf("</div>") + 6;
		// parentDiv runs from the start of the template through its first "</div>".
		parentDiv = menuTemplate.substring(0, endOfTopDiv);
		int itemStart = parentDiv.indexOf("<tr>");

		// save sub_sub div as the empty template
		int startOfSubDiv = menuTemplate.lastIndexOf("<div");
		// The last div in the template is the submenu pattern; emptySubDiv keeps only its opening
		// part before the first row, so generated rows can follow it.
		int endOfSubDiv = menuTemplate.lastIndexOf("</div>") + 6;
		subDiv = menuTemplate.substring(startOfSubDiv, endOfSubDiv);
		itemStart = subDiv.indexOf("<tr>");
		emptySubDiv = subDiv.substring(0, itemStart);

		// save the script section (sub_sub)
		int startOfSubScript = menuTemplate.lastIndexOf("<script>");
		// subScript runs from the last "<script>" to the end of the template and is reused once
		// per generated submenu.
		subScript = menuTemplate.substring(startOfSubScript);

		// then the first item (top level child)
		int start = parentDiv.indexOf(menuStart);
		// The first marked item in the parent div, cut from its "<tr" to the last "</tr>" before
		// its end marker, is the plain row pattern. The search for the second item starts after
		// it, and that second item is the pattern for a row with a submenu.
		int end = parentDiv.indexOf("<!--item end -->", start);
		int startOfMenuItem = parentDiv.indexOf("<tr", start);
		int endOfMenuItem = parentDiv.lastIndexOf("</tr>", end) + 5;
		menuItemTemplate = parentDiv.substring(startOfMenuItem, endOfMenuItem);

		// then the second item (top level parent)
		start = parentDiv.indexOf(menuStart, endOfMenuItem);
		end = parentDiv.indexOf("<!--item end -->", start);
		int startOfParentMenuItem = parentDiv.indexOf("<tr", start);
		int endOfMenuItemParent = parentDiv.lastIndexOf("</tr>", end) + 5;
		parentMenuItemTemplate = parentDiv.substring(startOfParentMenuItem,
				endOfMenuItemParent);
		log("Exit: fillTemplates()");
	}

	/**
	 * Only the div around the first "cmsitem" is rebuilt. Output order: the page before that div;
	 * the div with each ContextMenuService item replaced by generated rows; the closing tags; the
	 * div's script with ids and itemcount adjusted; the generated submenu divs; and the rest of
	 * the page after that script.
	 */
	private String findCMSLaunch(String htmlString, ServletRequest req) {
		log("Entry: findCMSLaunch()");
		itemCounts = new HashMap<String, Integer>();
		newDivs = new ArrayList<String>();
		subItemList = new HashMap<String, String>();
		itemList = new HashMap<String, String>();
		contextMenuInfo = "";
		StringBuilder sb = new StringBuilder();

		// find the menu containing the cms item(s)
		int x = htmlString.indexOf("cmsitem");
		String menuSection = new String();
		// The menu runs from the nearest "<div" before the marker through the next "</div>". Its
		// script is what follows, up to the first "</script>" (9 characters), and saveRest is
		// everything after that.
		int startMenuWithinHtml = htmlString.lastIndexOf("<div", x);
		int endMenu = htmlString.indexOf("</div>", x) + 6;
		menuSection = htmlString.substring(startMenuWithinHtml, endMenu);
		sb.append(htmlString.substring(0, startMenuWithinHtml));

		// menu script
		String menuScript = new String();
		int endMenuScript = htmlString.indexOf("</script>", endMenu) + 9;
		menuScript = htmlString.substring(endMenu, endMenuScript);

		ArrayList<String> origIds = new ArrayList<String>();

		// find the items containing cms
		x = menuSection.indexOf("cmsitem");
		// Iteration starts at the item start marker that holds the first "cmsitem"; the menu text
		// before it is copied unchanged.
		int startItemWithinMenu = menuSection.lastIndexOf(menuStart, x);
		String workString = menuSection;

		// save rest of html
		String saveRest = htmlString.substring(endMenuScript);

		sb.append(menuSection.substring(0, startItemWithinMenu));

		while (startItemWithinMenu >= 0) {

			// find end of item
			int endX = workString.indexOf("<!--item end -->", startItemWithinMenu);
			// Each item is cut from its start to just past the last "</tr>" before the next end
			// marker.
			int endItem = workString.lastIndexOf("</tr>", endX) + 5;
			// get item and make some by inserting the cms submenu items
			String menuItem = workString.substring(startItemWithinMenu, endItem);

			if (menuItem.indexOf("ContextMenuService") < 0) {
				// NOT a cms item, don't change it
				sb.append(menuItem);
			} else {
				// this is a cmsitem, built the submenu
				int idStart = menuItem.indexOf("id=") + 4;
				// "id=" is followed by a quote, so +4 skips both, and the id ends at the next
				// single quote: "id='m12_a'" gives m12_a.
				int idEnd = menuItem.indexOf("'", idStart);
				String origItemId = menuItem.substring(idStart, idEnd);

				origIds.add(origItemId);

				// find the cms appId and context menu info
				int startOfContextMenuInfo = workString.indexOf("ContextMenuService", startItemWithinMenu) - 1;
	                        // The context block runs from one character before the first
	                        // "ContextMenuService" after the item start to one character past the
	                        // next occurrence (18 letters plus 1). A pair written as
	                        // "<ContextMenuService>...</ContextMenuService>" is therefore kept
	                        // with its brackets. The block feeds getAppId and the filter,
	                        // attribute and variable parsers.
	                        int endOfContextMenuInfo = workString.indexOf("ContextMenuService", startOfContextMenuInfo + 4) + 19;

				this.contextMenuInfo = workString.substring(
						startOfContextMenuInfo, endOfContextMenuInfo);

				Map cmsLinks = new HashMap();
				// callType 0 matches no case, so the item is dropped from the output without
				// replacement rows.
				switch (this.callType) {
				case 1:
					// get via webservice
					cmsLinks = getCMSViaWebservice(req);
					sb.append(buildCMSItemTreeFromWebservice(menuItem, cmsLinks,
							origItemId));
					break;
				case 2:
					// automatic via connection
					cmsLinks = getCMSDirectly(req);
					sb.append(buildCMSItemTreeDirectly(menuItem, cmsLinks,
							origItemId));
					break;
				case 3:
					// manual via JDBC
					cmsLinks = getCMSStandalone(req);
					sb.append(buildCMSItemTreeStandalone(menuItem, cmsLinks,
							origItemId));
					break;
				}
			}
			// look for next item or end of menu
			x = workString.indexOf(menuStart, endItem);
			// The next item is found by its start marker, and from then on the index points at its
			// "<tr", which the end search treats the same way. The loop ends when no marker is
			// left.
			if (x < 0) {
				startItemWithinMenu = x;
			} else {
				startItemWithinMenu = workString.indexOf("<tr", x);
			}
		}

		sb.append(endOfItem);
		sb.append(endOfDiv); // don't forget to end the div in the new menu

		// An empty itemList means no CMS entries were found, so the script keeps its original ids
		// and counts.
		if (itemList.isEmpty()) {
			log("No menu items returned from CMS system");
		} else {
			// need to substitute ids for list of CMS items in  menuScript in all original cms ids
			int itemCountIncrement = 0;
			Iterator it = origIds.iterator();
			while (it.hasNext()) {
				String id = (String) it.next();
				String newIds = itemList.get(id);
				if (newIds == null) {
					continue;
				}
				itemCountIncrement = (newIds.split(",").length - 1);
				menuScript = menuScript.replace(id, newIds);

				String replaceCountString = sb.toString();
				int countStart = replaceCountString.indexOf("itemcount='") + 11;
				int countEnd = replaceCountString.indexOf("'", countStart);
				String oldCount = replaceCountString.substring(countStart,
						countEnd);
				// A non-numeric itemcount value throws NumberFormatException here.
				int oldCountInt = new Integer(oldCount);
				itemCountIncrement = itemCountIncrement + oldCountInt;
				String firstPart = replaceCountString.substring(0, countStart);
				String lastPart = replaceCountString.substring(countEnd);

				sb = new StringBuilder(firstPart.concat(
						new Integer(itemCountIncrement).toString()).concat(
						lastPart));
			}

		}

		sb.append(menuScript);

		// Submenu divs follow the main menu's script in the order the builders queued them; nested
		// submenus come before their parent's.
		for (int vsize = 0; vsize < newDivs.size(); vsize++) {
			sb.append(newDivs.get(vsize));
		}

		// restore rest of html
		sb.append(saveRest);

		log("Exit: findCMSLaunch() returning...\n" + sb.toString());
		return sb.toString();
	}

	/**
	 * Builds the replacement rows for one CMS item from web service entries. Each key gives a
	 * label from cmsLinks and an entry from cmsLaunches. An entry with children becomes a parent
	 * row plus a submenu div queued in newDivs; any other entry becomes a plain row. HashMap
	 * iteration gives no fixed order. Each key is appended to itemList under the original id for
	 * the script rewrite in findCMSLaunch.
	 */
	private String buildCMSItemTreeFromWebservice(String mainMenuItem,
			Map cmsLinks, String origMenuItemId) {
		log("Entry: buildCMSItemTreeFromWebservice()");
		Iterator it = cmsLinks.keySet().iterator();
		// menuParent, menusId and menuId are read from the original item's attributes, so
		// generated rows sit in the same menu.
		String menuParent = getMenuParent(mainMenuItem);
		String menusId = getMenusId(mainMenuItem);
		String menuId = getMenuId(mainMenuItem);
		Integer count = 1;
		int subIndex = 1;
		StringBuilder sb = new StringBuilder();

		while (it.hasNext()) {
			// build new items and sub menus if required in the
			// parentMenuItemTemplate
			// else, build a new item
			// may need to stack all the sub menus and append them to the list
			String newMenu = "";
			String key = (String) it.next();
			String value = (String) cmsLinks.get(key);
			LaunchEntryWS le = (LaunchEntryWS) cmsLaunches.get(key);

			if ((le.getLaunchEntries() != null)
					&& (le.getLaunchEntries().length > 0)) {
				// its a parent entry (expanded selected item plus expand arrow)
				// since it has sub-items under it
				newMenu = TIPCMSFilter.parentMenuItemTemplate;

				// replace template info
				newMenu = newMenu.replaceAll("TEMPLATE_empty_menu_item_sub",
						key);
				// replaceAll reads its first argument as a regex and treats '$' and '\' in the
				// replacement as special, so keys and labels containing those characters are not
				// copied literally.
				newMenu = newMenu.replaceAll("TEMPLATE_label", value);
				newMenu = newMenu.replaceAll("TEMPLATE_menu_id", menusId);
				newMenu = newMenu.replaceAll("menuMENU_TEMPLATE", menuParent);

				// Submenu names count from 1 within each call: menu "m1" gets "m1_sub1", then
				// "m1_sub2", in iteration order.
				String subMenuName = menuId + "_sub" + subIndex;

				subIndex++;
				newMenu = newMenu.replaceAll("menuTEMPLATE_empty_submenu",
						subMenuName);

				// look through child to fill out that submenu
				LaunchEntryWS[] launchEntries = le.getLaunchEntries();
				HashMap<String, String> cmsSubLinks = new HashMap<String, String>();
				// Children also go into cmsLaunches, so each child can be launched later and can
				// itself be expanded by the recursive builder.
				for (int i = 0; i < launchEntries.length; i++) {
					if (launchEntries[i] != null) {
						String cmsID = launchEntries[i].getUniqueName();
						cmsSubLinks.put(cmsID, launchEntries[i].getDisplayName());
						cmsLaunches.put(cmsID, launchEntries[i]);
					}
				}
				// The recursive builder files the children's keys under subItemList[subMenuName],
				// which is read just after this call to fill the submenu script.
				String subMenu = buildCMSSubItemTreeFromWebservice(
						TIPCMSFilter.emptySubDiv, cmsSubLinks, subMenuName,
						menusId, menuId);
				subMenu = subMenu + TIPCMSFilter.endOfItem;
				subMenu = subMenu + TIPCMSFilter.endOfDiv; // endtheDiv

				// add script section, not "empty menu item", but should be.
				String newList = subItemList.get(subMenuName);
				String tempScript = TIPCMSFilter.subScript;
				String newScript = tempScript.replaceAll(
						"menuTEMPLATE_empty_submenu", subMenuName);
				tempScript = newScript;
				// TEMPLATE_empty_submenu_item in the script becomes the comma-separated child
				// keys.
				newScript = tempScript.replaceAll("TEMPLATE_empty_submenu_item",
						newList);
				subMenu = subMenu + newScript;

				newDivs.add(subMenu);

			} else {
				// simple menu item
				newMenu = TIPCMSFilter.menuItemTemplate;

				// replace template info
				newMenu = newMenu.replaceAll("TEMPLATE_empty_menu_item", key);
				newMenu = newMenu.replaceAll("TEMPLATE_label", value);
				newMenu = newMenu.replaceAll("TEMPLATE_menu_id", menusId);
				newMenu = newMenu
						.replaceAll("menuMENU_TEMPLATE", menuId);

			}

			sb.append(newMenu);

			// add into list for setting together item and submenu
			if (itemList.get(origMenuItemId) != null) {
				// The list grows in iteration order: "k1", then "k1,k2".
				String list = itemList.get(origMenuItemId);
				list = list + "," + key;
				itemList.put(origMenuItemId, list);
			} else {
				itemList.put(origMenuItemId, key);
			}

			// When menuId was already counted, count becomes the stored value plus one, so
			// itemCounts[menuId] ends as the number of rows built for that menu in this request.
			if (itemCounts.get(menuId) != null) {
				count = itemCounts.get(menuId);
				count++;
			}
			itemCounts.put(menuId, count);
		}
		log("buildCMSItemTreeFromWebservice() returning:\n" + sb.toString());
		return sb.toString();
	}

	/**
	 * Same construction as buildCMSItemTreeFromWebservice, for registry entries whose children
	 * come as a List. Entries stored as ILaunchEntry by getCMSStandalone are cast to
	 * LaunchEntryImpl here, so any other implementation would throw ClassCastException.
	 */
	private String buildCMSItemTreeStandalone(String mainMenuItem,
			Map cmsLinks, String origMenuItemId) {
		log("Entry buildCMSItemTreeStandalone()");
		Iterator it = cmsLinks.keySet().iterator();
		String menuParent = getMenuParent(mainMenuItem);
		String menusId = getMenusId(mainMenuItem);
		String menuId = getMenuId(mainMenuItem);
		Integer count = 1;
		int subIndex = 1;
		StringBuilder sb = new StringBuilder();

		while (it.hasNext()) {
			// build new items and sub menus if required in the
			// parentMenuItemTemplate
			// else, build a new item
			// may need to stack all the sub menus and append them to the list
			String newMenu = "";
			String key = (String) it.next();
			String value = (String) cmsLinks.get(key);
			LaunchEntryImpl le = (LaunchEntryImpl) cmsLaunches.get(key);

			if ((le.getLaunchEntries() != null)
					&& (le.getLaunchEntries().size() > 0)) {
				// its a parent entry (expanded selected item plus expand arrow)
				// since it has sub-items under it
				newMenu = TIPCMSFilter.parentMenuItemTemplate;

				// replace template info
				newMenu = newMenu.replaceAll("TEMPLATE_empty_menu_item_sub",
						key);
				newMenu = newMenu.replaceAll("TEMPLATE_label", value);
				newMenu = newMenu.replaceAll("TEMPLATE_menu_id", menusId);
				newMenu = newMenu.replaceAll("menuMENU_TEMPLATE", menuParent);

				String subMenuName = menuId + "_sub" + subIndex;

				subIndex++;
				newMenu = newMenu.replaceAll("menuTEMPLATE_empty_submenu",
						subMenuName);

				// look through child to fill out that submenu

				List launchEntries = le.getLaunchEntries();
				HashMap<String, String> cmsSubLinks = new HashMap<String, String>();
				for (int i = 0; i < launchEntries.size(); i++) {
					// Null children are skipped; a repeated unique name overwrites the earlier
					// one, keeping the last label and entry.
					if (launchEntries.get(i) != null) {
						LaunchEntryImpl subLE = (LaunchEntryImpl) launchEntries
								.get(i);
						String cmsID = subLE.getUniqueName();
						cmsSubLinks.put(cmsID, subLE.getDisplayName());
						cmsLaunches.put(cmsID, subLE);
					}
				}

				String subMenu = buildCMSSubItemTreeStandalone(emptySubDiv,
						cmsSubLinks, subMenuName, menusId, menuId);
				subMenu = subMenu + TIPCMSFilter.endOfItem;
				subMenu = subMenu + TIPCMSFilter.endOfDiv; // endtheDiv

				// add script section, not "empty menu item", but should be.
				String newList = subItemList.get(subMenuName);
				String tempScript = TIPCMSFilter.subScript;
				String newScript = tempScript.replaceAll(
						"menuTEMPLATE_empty_submenu", subMenuName);
				tempScript = newScript;
				newScript = tempScript.replaceAll("TEMPLATE_empty_submenu_item",
						newList);
				subMenu = subMenu + newScript;

				newDivs.add(subMenu);

			} else {
				// simple menu item
				newMenu = TIPCMSFilter.menuItemTemplate;

				// replace template info
				newMenu = newMenu.replaceAll("TEMPLATE_empty_menu_item", key);
				newMenu = newMenu.replaceAll("TEMPLATE_label", value);
				newMenu = newMenu.replaceAll("TEMPLATE_menu_id", menusId);
				newMenu = newMenu.replaceAll("menuMENU_TEMPLATE", menuId);
			}

			sb.append(newMenu);

			// add into list for setting together item and submenu
			if (itemList.get(origMenuItemId) != null) {
				String list = itemList.get(origMenuItemId);
				list = list + "," + key;
				itemList.put(origMenuItemId, list);
			} else {
				itemList.put(origMenuItemId, key);
			}

			if (itemCounts.get(menuId) != null) {
				count = itemCounts.get(menuId);
				count++;
			}
			itemCounts.put(menuId, count);
		}
		log("buildCMSItemTreeStandalone() returning:\n" + sb.toString());
		return sb.toString();
	}

	/**
	 * Returns an empty string, so on callType 2 an expanded item contributes no rows.
	 */
	private String buildCMSItemTreeDirectly(String mainMenuItem, Map cmsLinks,
			String origMenuItemId) {
		return new String();
	}

	/**
	 * Builds one submenu div: emptyDiv with its own name and its parent filled in, followed by one
	 * row per child. Children that have children of their own recurse with names such as
	 * "m1_sub1_sub1", and their divs enter newDivs before the caller adds this one. Each key is
	 * filed under subItemList[menuId] for the caller.
	 */
	private String buildCMSSubItemTreeFromWebservice(String emptyDiv,
			HashMap cmsLinks, String menuId, String menusId, String divParent) {
		log("Entry:  buildCMSSubItemTreeFromWebservice()");
		Iterator it = cmsLinks.keySet().iterator();
		int subIndex = 1;
		StringBuilder sb = new StringBuilder();

		// add a new div for the sub menu
		String tempDiv = emptyDiv;
		emptyDiv = tempDiv.replaceAll("menuTEMPLATE_empty_submenu", menuId);
		tempDiv = emptyDiv;
		emptyDiv = tempDiv.replaceAll("menuMENU_TEMPLATE", divParent);

		sb.append(emptyDiv);

		Integer count = 1;
		while (it.hasNext()) {
			// build new items and sub menus if required in the
			// parentMenuItemTemplate
			// else, build a new item
			// may need to stack all the sub menus and append them to the list
			String newMenu = "";
			String key = (String) it.next();
			String value = (String) cmsLinks.get(key);
			LaunchEntryWS le = (LaunchEntryWS) cmsLaunches.get(key);

			if ((le.getLaunchEntries() != null)
					&& (le.getLaunchEntries().length > 0)) {
				// its a parent entry (expanded selected item plus expand arrow)
				// since it has sub-items under it
				newMenu = TIPCMSFilter.parentMenuItemTemplate;

				// replace template info
				newMenu = newMenu.replaceAll("TEMPLATE_empty_menu_item_sub",
						key);
				newMenu = newMenu.replaceAll("TEMPLATE_label", value);
				newMenu = newMenu.replaceAll("TEMPLATE_menu_id", menusId);
				// Rows inside a submenu name the submenu itself as their parent, whereas top-level
				// rows use the original item's menu ids.
				newMenu = newMenu.replaceAll("menuMENU_TEMPLATE", menuId);

				String subMenuName = menuId + "_sub" + subIndex;

				subIndex++;
				newMenu = newMenu.replaceAll("menuTEMPLATE_empty_submenu",
						subMenuName);

				// look through child to fill out that submenu
				LaunchEntryWS[] launchEntries = le.getLaunchEntries();
				HashMap<String, String> cmsSubLinks = new HashMap<String, String>();
				for (int i = 0; i < launchEntries.length; i++) {
					if (launchEntries[i] != null) {
						String cmsID = launchEntries[i].getUniqueName();
						cmsSubLinks.put(cmsID, launchEntries[i].getDisplayName());
						cmsLaunches.put(cmsID, launchEntries[i]);
					}
				}

				String subMenu = buildCMSSubItemTreeFromWebservice(
						TIPCMSFilter.emptySubDiv, cmsSubLinks, subMenuName,
						menusId, menuId);
				subMenu = subMenu + TIPCMSFilter.endOfItem;
				subMenu = subMenu + TIPCMSFilter.endOfDiv; // endtheDiv

				// add script section, not "empty menu item", but should be.
				String newList = subItemList.get(subMenuName);
				String tempScript = TIPCMSFilter.subScript;
				String newScript = tempScript.replaceAll(
						"menuTEMPLATE_empty_submenu", subMenuName);
				tempScript = newScript;
				newScript = tempScript.replaceAll("TEMPLATE_empty_submenu_item",
						newList);
				subMenu = subMenu + newScript;

				// fix up item count
				int countStart = subMenu.indexOf("itemcount='") + 11;
				// Unlike the top-level builder, this nested submenu's itemcount is overwritten
				// with the number of child keys plus 2; three children give itemcount='5'.
				int countEnd = subMenu.indexOf("'", countStart);
				String firstPart = subMenu.substring(0, countStart);
				String lastPart = subMenu.substring(countEnd);
				int itemCount = newList.split(",").length;
				subMenu = firstPart.concat(
						new Integer(itemCount + 2).toString()).concat(lastPart);

				// set var for adding after main div
				newDivs.add(subMenu);

			} else {
				// simple menu item
				newMenu = TIPCMSFilter.menuItemTemplate;

				// replace template info
				newMenu = newMenu.replaceAll("TEMPLATE_empty_menu_item", key);
				newMenu = newMenu.replaceAll("TEMPLATE_label", value);
				newMenu = newMenu.replaceAll("TEMPLATE_menu_id", menusId);
				newMenu = newMenu.replaceAll("menuMENU_TEMPLATE", menuId);
				// Plain rows in a submenu get 'null' in the submenu slot, so no placeholder text
				// remains in them.
				newMenu = newMenu.replaceAll("menuTEMPLATE_empty_submenu",
						"'null'");
			}
			sb.append(newMenu);

			// add into list for setting together item and submenu
			if (subItemList.get(menuId) != null) {
				String list = subItemList.get(menuId);
				list = list + "," + key;
				subItemList.put(menuId, list);
			} else {
				subItemList.put(menuId, key);
			}

			if (itemCounts.get(menuId) != null) {
				count = itemCounts.get(menuId);
				count++;
			}
			itemCounts.put(menuId, count);
		}
		log("Exit:  buildCMSSubItemTreeFromWebservice() returning...\n"
				+ sb.toString());
		return sb.toString();
	}

	/**
	 * Twin of buildCMSSubItemTreeFromWebservice for registry entries, walking LaunchEntryImpl
	 * children from a List and applying the same naming and count rules.
	 */
	private String buildCMSSubItemTreeStandalone(String emptyDiv,
			HashMap cmsLinks, String menuId, String menusId, String divParent) {
		log("Entry:  buildCMSSubItemTreeStandalone()");
		Iterator it = cmsLinks.keySet().iterator();
		int subIndex = 1;
		StringBuilder sb = new StringBuilder();

		// add a new div for the sub menu
		String tempDiv = emptyDiv;
		emptyDiv = tempDiv.replaceAll("menuTEMPLATE_empty_submenu", menuId);
		tempDiv = emptyDiv;
		emptyDiv = tempDiv.replaceAll("menuMENU_TEMPLATE", divParent);

		sb.append(emptyDiv);

		Integer count = 1;
		while (it.hasNext()) {
			// build new items and sub menus if required in the
			// parentMenuItemTemplate
			// else, build a new item
			// may need to stack all the sub menus and append them to the list
			String newMenu = "";
			String key = (String) it.next();
			String value = (String) cmsLinks.get(key);
			LaunchEntryImpl le = (LaunchEntryImpl) cmsLaunches.get(key);

			if ((le.getLaunchEntries() != null)
					&& (le.getLaunchEntries().size() > 0)) {
				// its a parent entry (expanded selected item plus expand arrow)
				// since it has sub-items under it
				newMenu = TIPCMSFilter.parentMenuItemTemplate;

				// replace template info
				newMenu = newMenu.replaceAll("TEMPLATE_empty_menu_item_sub",
						key);
				newMenu = newMenu.replaceAll("TEMPLATE_label", value);
				newMenu = newMenu.replaceAll("TEMPLATE_menu_id", menusId);
				newMenu = newMenu.replaceAll("menuMENU_TEMPLATE", menuId);

				String subMenuName = menuId + "_sub" + subIndex;

				subIndex++;
				newMenu = newMenu.replaceAll("menuTEMPLATE_empty_submenu",
						subMenuName);

				// look through child to fill out that submenu

				List launchEntries = le.getLaunchEntries();
				HashMap<String, String> cmsSubLinks = new HashMap<String, String>();
				for (int i = 0; i < launchEntries.size(); i++) {
					if (launchEntries.get(i) != null) {
						LaunchEntryImpl subLE = (LaunchEntryImpl) launchEntries
								.get(i);
						String cmsID = subLE.getUniqueName();
						cmsSubLinks.put(cmsID, subLE.getDisplayName());
						cmsLaunches.put(cmsID, subLE);
					}
				}
				String subMenu = buildCMSSubItemTreeStandalone(emptySubDiv,
						cmsSubLinks, subMenuName, menusId, menuId);
				subMenu = subMenu + TIPCMSFilter.endOfItem;
				subMenu = subMenu + TIPCMSFilter.endOfDiv; // endtheDiv

				// add script section, not "empty menu item", but should be.
				String newList = subItemList.get(subMenuName);
				String tempScript = TIPCMSFilter.subScript;
				String newScript = tempScript.replaceAll(
						"menuTEMPLATE_empty_submenu", subMenuName);
				tempScript = newScript;
				newScript = tempScript.replaceAll("TEMPLATE_empty_submenu_item",
						newList);
				subMenu = subMenu + newScript;

				// fix up item count
				int countStart = subMenu.indexOf("itemcount='") + 11;
				int countEnd = subMenu.indexOf("'", countStart);
				String firstPart = subMenu.substring(0, countStart);
				String lastPart = subMenu.substring(countEnd);
				int itemCount = newList.split(",").length;
				subMenu = firstPart.concat(
						new Integer(itemCount + 2).toString()).concat(lastPart);

				// set var for adding after main div
				newDivs.add(subMenu);

			} else {
				// simple menu item
				newMenu = TIPCMSFilter.menuItemTemplate;

				// replace template info
				newMenu = newMenu.replaceAll("TEMPLATE_empty_menu_item", key);
				newMenu = newMenu.replaceAll("TEMPLATE_label", value);
				newMenu = newMenu.replaceAll("TEMPLATE_menu_id", menusId);
				newMenu = newMenu.replaceAll("menuMENU_TEMPLATE", menuId);
				newMenu = newMenu.replaceAll("menuTEMPLATE_empty_submenu",
						"'null'");
			}
			sb.append(newMenu);

			// add into list for setting together item and submenu
			if (subItemList.get(menuId) != null) {
				String list = subItemList.get(menuId);
				list = list + "," + key;
				subItemList.put(menuId, list);
			} else {
				subItemList.put(menuId, key);
			}

			if (itemCounts.get(menuId) != null) {
				count = itemCounts.get(menuId);
				count++;
			}
			itemCounts.put(menuId, count);
		}
		log("Entry:  buildCMSSubItemTreeFromStandalone() returning...\n"
				+ sb.toString());
		return sb.toString();
	}

	/*
	 * Descript: extracts the menuparent attribute from the menu
	 * 
	 * Input: String inSection, a section of html
	 * 
	 * return: String, value of the menuparent attribute of the inSection html
	 */
	private String getMenuParent(String inSection) {
		String aString = "";
		int start = inSection.indexOf("menuparent=");
		if (start >= 0) {
			// +12 skips "menuparent=" (11 characters) and the opening quote: "menuparent='m1'"
			// gives m1. A missing attribute yields "".
			start = start + 12;
			int end = inSection.indexOf("'", start);
			aString = inSection.substring(start, end);
		}
		return aString;
	}

	/*
	 * Descript: extracts the menuid attribute from the menu
	 * 
	 * Input: String inSection, a section of html
	 * 
	 * return: String, value of the menuid attribute of the inSection html
	 */
	private String getMenuId(String inSection) {
		String aString = "";
		int start = inSection.indexOf("menuid=");
		if (start >= 0) {
			// +8 skips "menuid=" (7 characters) and the quote; the search does not match
			// "menusid=" because of the extra "s".
			start = start + 8;
			int end = inSection.indexOf("'", start);
			aString = inSection.substring(start, end);
		}
		return aString;
	}

	/*
	 * Descript: extracts the menusid attribute from the menu
	 * 
	 * Input: String inSection, a section of html
	 * 
	 * return: String, value of the menusid attribute of the inSection html
	 */
	private String getMenusId(String inSection) {
		String aString = "";
		int start = inSection.indexOf("menusid=");
		if (start >= 0) {
			// +9 skips "menusid=" (8 characters) and the quote.
			start = start + 9;
			int end = inSection.indexOf("'", start);
			aString = inSection.substring(start, end);
		}
		return aString;
	}

	/**
	 * Takes the first WSCredential among the caller subject's public credentials, turns its token
	 * bytes into a string with StringUtil and Base64-encodes it for the LtpaToken2 cookie. With an
	 * empty set the message is printed and it.next() then throws NoSuchElementException, which
	 * getCMSViaWebservice catches before going on without the cookie.
	 */
	public static String getLTPATokenAsString() throws Exception {
		Subject subject = WSSubject.getCallerSubject();
		Set set = subject.getPublicCredentials(WSCredential.class);
		if (set.isEmpty())
			System.out.println("LTPA Set is empty.  No credentials.");
		Iterator it = set.iterator();
		WSCredential credentials = (WSCredential) it.next();
		if (credentials == null)
			System.out.println("No credentials");
		byte[] ltpaToken = credentials.getCredentialToken();
		String sLtpaToken = StringUtil.toString(ltpaToken);
		String base64LTPA = Base64Coder.base64Encode(sLtpaToken);
		return base64LTPA;
	}

	/**
	 * Builds a registry query from the current item's contextMenuInfo and from the exclusions for
	 * its launching app, asks for WEB_URL entries, and returns a map from unique name to display
	 * name. Each entry also goes into cmsLaunches. The query runs only when disObject exists;
	 * otherwise the map comes back empty. A CmsException is logged, and whatever had been
	 * collected is returned.
	 */
	private Map getCMSStandalone(ServletRequest req) {
		log("Entry:  getCMSStandalone()");
		Map<String, String> cmsLinks = new HashMap<String, String>();
		try {
			// build exclude info
			WebClientRuntime wcr = WebClientRuntime.getWebClientRuntime();
			Properties exApps = wcr.getExcludeApps(getAppId());
			log("DEBUG:  number of exclude Apps: "+exApps.size());

			Enumeration exEnum = exApps.keys();

			LaunchTypeImpl lt = new LaunchTypeImpl();
			lt.setLaunchType("WEB_URL");
			List launchTypes = new ArrayList();
			launchTypes.add(lt);

			// Rebuilt on every call into the static list, one ExcludeApplicationIDImpl per key,
			// with the key's value as the indicator.
			excludeApplicationIDs = new ArrayList();
			while (exEnum.hasMoreElements()) {
				String appId = (String) exEnum.nextElement();
				String ind = (String) exApps.get(appId);
        log("DEBUG:  Exclude Info: "+appId+":"+ind);
				ExcludeApplicationIDImpl exAppId = new ExcludeApplicationIDImpl();
				exAppId.setApplicationID(appId);
				exAppId.setIndicator(ind);
				excludeApplicationIDs.add(exAppId);
			}
      log("DEBUG:  excludeApplicaitonIDs size: "+excludeApplicationIDs.size());

			Map contextFilters = getContextFilters(this.contextMenuInfo);
			Map namingAttributes = getNamingAttributess(this.contextMenuInfo);
			Map subVars = getSubVars(this.contextMenuInfo);

			// build filters info
			ResourceContextFiltersImpl rcf = new ResourceContextFiltersImpl(
					contextFilters);
			// Each parsed map becomes a single filter or attribute object inside a one-element
			// list.
			this.resourceContextFilters = new ArrayList();
			this.resourceContextFilters.add(rcf);

			// build attributes info
			ResourceNamingAttributesImpl rna = new ResourceNamingAttributesImpl(
					namingAttributes);
			this.resourceNamingAttributes = new ArrayList();
			this.resourceNamingAttributes.add(rna);

			// transform filters and attributes if disObject is not null
			if (TIPCMSFilter.disObject != null) {
				// transformToCDM runs on the lists before the query, so the registry receives
				// whatever it leaves in them.
				DisTransformToCDM.transformToCDM(TIPCMSFilter.disObject, this.resourceContextFilters,
						this.resourceNamingAttributes);

				// build substitution variables info
				this.substitutionVariables = new ArrayList();
				// Substitution variables are rebuilt only on this path, so they keep their
				// previous contents when disObject is null.
				Set svkeys = subVars.keySet();
				Iterator svit = svkeys.iterator();
				while (svit.hasNext()) {
					String key = (String) svit.next();
					String value = (String) subVars.get(key);
					SubstitutionVariableImpl sv = new SubstitutionVariableImpl();
					sv.setName(key);
					sv.setValue(value);
					this.substitutionVariables.add(sv);
				}

				List launchEntries = cmsRegistry.getLaunchEntries(launchTypes,
						this.excludeApplicationIDs,
						this.resourceContextFilters,
						this.resourceNamingAttributes,
						this.substitutionVariables, null, req.getLocale());

				for (int i = 0; i < launchEntries.size(); i++) {
					ILaunchEntry launchEntry = (ILaunchEntry) launchEntries
							.get(i);
					if (launchEntry != null) {
						String cmsID = launchEntry.getUniqueName();
						cmsLinks.put(cmsID, launchEntry.getDisplayName());
						cmsLaunches.put(cmsID, launchEntry);
					}
				}
			} else {
				log("DATASOURCE is null!");
			}
		} catch (CmsException ce) {
			log("CMS Exception.  Make sure you are connected properly.", ce);
		}
		log("Exit:  getCMSStandalone()");
		return cmsLinks;
	}

	/**
	 * Web service version of getCMSStandalone. It sets up the shared stub with the caller's LTPA
	 * cookie and the endpoint from cmsAddr, then converts exclusions, filters, attributes and
	 * variables into WS arrays. It calls getLaunchEntries and records each non-null entry in
	 * cmsLinks and cmsLaunches. ServiceException and RemoteException are logged, and the map
	 * collected so far is returned.
	 */
	private Map getCMSViaWebservice(ServletRequest req) {
		log("Entry:  getCMSViaWebservice()");
		// Host name verification is switched on through a JVM-wide system property, so the setting
		// reaches every part of the process that reads it.
		System.setProperty("com.ibm.ssl.performURLHostNameVerification", "true");
		ContextMenuServiceLocator loc = new ContextMenuServiceLocator();
		log("loc" + loc.getServiceName());
		Map<String, String> cmsLinks = new HashMap<String, String>();
		try {

			stub = (ContextMenuSoapBindingStub) loc.getContextMenu();
			try {
				// pass the caller's LTPA token on to the webservice
				Map headers = new HashMap();
				headers.put("Cookie", "LtpaToken2=" + getLTPATokenAsString()
						+ ";");
				stub._setProperty(
						"com.ibm.websphere.webservices.requestTransportProperties",
						headers);

			} catch (Exception e) {
				// A failure to obtain or set the token is logged, and the call proceeds without
				// the cookie.
				log("Invalid setting of tokens");
				e.printStackTrace();
			}

			// Configure the Stub before using...
			stub._setProperty(Stub.ENDPOINT_ADDRESS_PROPERTY,
					cmsAddr);
			// cmsAddr comes from fillTemplates, which doFilter runs before any menu build.
			log("cmsAddr: " + cmsAddr);

			// build exclude info
			WebClientRuntime wcr = WebClientRuntime.getWebClientRuntime();
			Properties exApps = wcr.getExcludeApps(getAppId());
			Enumeration exEnum = exApps.keys();

			LaunchTypeWS[] launchTypesWS = new LaunchTypeWS[1];
			LaunchTypeWS ltPortlet = new LaunchTypeWS();
			ltPortlet.setLaunchType("WEB_URL");
			launchTypesWS[0] = ltPortlet;

			// Arrays are sized to the exact entry counts, so each index counter ends equal to the
			// array length.
			this.excludeApplicationIDsWS = new ExcludeApplicationIDWS[exApps
					.size()];
			int eaIndex = 0;
			while (exEnum.hasMoreElements()) {
				String appId = (String) exEnum.nextElement();
				String ind = (String) exApps.get(appId);

				this.excludeApplicationIDsWS[eaIndex] = new ExcludeApplicationIDWS();
				this.excludeApplicationIDsWS[eaIndex]
						.setApplicationID(appId);
				this.excludeApplicationIDsWS[eaIndex].setIndicator(ind);

				eaIndex++;
			}

			Map contextFilters = getContextFilters(this.contextMenuInfo);
			Map namingAttributes = getNamingAttributess(this.contextMenuInfo);
			Map subVars = getSubVars(this.contextMenuInfo);

			// build context filters for string
			resourceContextFiltersWS = new ResourceContextFiltersWS[1];
			resourceContextFiltersWS[0] = new ResourceContextFiltersWS();
			Iterator cfKeys = contextFilters.keySet().iterator();
			// All filter pairs go into one ResourceContextFiltersWS; the naming attributes below
			// are gathered the same way into one object.
			NameValueWS[] nameValue1 = new NameValueWS[contextFilters.size()];
			int cfx = 0;
			while (cfKeys.hasNext()) {
				String key = (String) cfKeys.next();
				String value = (String) contextFilters.get(key);
				NameValueWS tempNameValueWS = new NameValueWS();
				tempNameValueWS.setName(key);
				tempNameValueWS.setValue(value);
				nameValue1[cfx] = tempNameValueWS;
				cfx++;
			}
			resourceContextFiltersWS[0].setResourceNameValues(nameValue1);

			// build naming attributes: need to pass list instead of single
			// values
			resourceNamingAttributesWS = new ResourceNamingAttributesWS[1];
			resourceNamingAttributesWS[0] = new ResourceNamingAttributesWS();
			Iterator naKeys = namingAttributes.keySet().iterator();
			nameValue1 = new NameValueWS[namingAttributes.size()];
			int nax = 0;
			while (naKeys.hasNext()) {
				String key = (String) naKeys.next();
				String value = (String) namingAttributes.get(key);
				NameValueWS tempNameValueWS = new NameValueWS();
				tempNameValueWS.setName(key);
				tempNameValueWS.setValue(value);
				nameValue1[nax] = tempNameValueWS;
				nax++;
			}
			resourceNamingAttributesWS[0].setNameValue(nameValue1);

			// build substitution variables: need to pass list instead of single
			// values
			substitutionVariablesWS = new SubstitutionVariableWS[subVars.size()];
			Iterator svKeys = subVars.keySet().iterator();
			int svx = 0;
			while (svKeys.hasNext()) {
				String key = (String) svKeys.next();
				String value = (String) subVars.get(key);
				SubstitutionVariableWS tempSubVar = new SubstitutionVariableWS();
				tempSubVar.setName(key);
				tempSubVar.setValue(value);
				substitutionVariablesWS[svx] = tempSubVar;
				svx++;
			}

			LaunchEntryWS[] launchEntries = stub.getLaunchEntries(
					launchTypesWS, this.excludeApplicationIDsWS,
					resourceContextFiltersWS, resourceNamingAttributesWS,
					substitutionVariablesWS, null);

			// With debugLevel above zero, each entry and its children are dumped through printWS.
			for (int i = 0; i < launchEntries.length; i++) {
				if (launchEntries[i] != null) {
					String cmsID = launchEntries[i].getUniqueName();
					cmsLinks.put(cmsID, launchEntries[i].getDisplayName());
					cmsLaunches.put(cmsID, launchEntries[i]);
					if (debugLevel > 0) {
						TIPCMSFilter.printWS(launchEntries[i], "(Details)");
					}
				}
			}

		} catch (ServiceException se) {
			log("Service Exception calling the webservice.  Make sure webservice is up.",
					se);
		} catch (java.rmi.RemoteException re) {
			log("Remote Exception calling the webservice.  Make sure webservice is up.",
					re);
		}
		log("Exit:  getCMSviaWebservice()");
		return cmsLinks;
	}

	/**
	 * get application id
	 * 
	 * @return appId
	 */
	private String getAppId() {
		// "launchingApp='" is 14 characters, so a missing attribute makes indexOf return -1, the
		// start becomes 13, and "" is returned. Otherwise the value runs to the next single quote:
		// "launchingApp='WOTRACK'" gives WOTRACK.
		int startTagIdx = this.contextMenuInfo.indexOf("launchingApp='") + 14;
		String appId = "";
		if (startTagIdx == 13)
			return appId; // app not supplied
		int endTagIdx = this.contextMenuInfo.indexOf("'", startTagIdx);
		appId = this.contextMenuInfo.substring(startTagIdx, endTagIdx);
		log("Debug:  launchingApp is: " + appId);
		return appId;
	}

	/**
	 * get ContextFilters from contextMenuInfo
	 * 
	 * @return HashMap of context filters
	 */
	private HashMap getContextFilters(String contextMenuString) {
		// Collects each "<context-filter" element up to its "/>". The first single-quoted value is
		// the name; the search for the value starts two characters past the name's closing quote.
		// Example: "<context-filter name='host' value='srv1'" gives host -> srv1. A repeated name
		// keeps its last value, and an element with no following "/>" makes substring throw.
		log("Entry:  getContextFilters()");
		HashMap<String, String> myMap = new HashMap<String, String>();
		ArrayList<String> contextFilters = new ArrayList<String>();

		int startTagIdx = contextMenuString.indexOf("<context-filter");
		int endTagIdx;
		// Find and loop through all context filters.
		while (startTagIdx >= 0) {

			// Find the end of it.
			endTagIdx = contextMenuString.indexOf("/>", startTagIdx);

			contextFilters.add(contextMenuString.substring(startTagIdx,
					endTagIdx));

			// Use the closing element for starting point for next search.
			startTagIdx = contextMenuString.indexOf("<context-filter", endTagIdx);

		}

		for (int i = 0; i < contextFilters.size(); i++) {
			String values = contextFilters.get(i);
			int startName = values.indexOf("'") + 1;
			int endName = values.indexOf("'", startName);
			String name = values.substring(startName, endName);
			int startValue = values.indexOf("'", endName + 2) + 1;
			int endValue = values.indexOf("'", startValue);
			String value = values.substring(startValue, endValue);
      log("DEBUG:  contextFilter: "+name+":"+value);
			myMap.put(name, value);
		}
		log("Exit:  getContextFilters()");
		return myMap;
	}

	/**
	 * get NamingAttributes from contextMenuInfo
	 * 
	 * @return HashMap of naming attributes
	 */
	private HashMap getNamingAttributess(String contextMenuString) {
		// Same parsing as getContextFilters, applied to "<naming-attribute" elements.
		log("Entry:  getNamingAttributess()");
		HashMap<String, String> myMap = new HashMap<String, String>();
		ArrayList<String> namingAttrs = new ArrayList<String>();

		int startTagIdx = contextMenuString.indexOf("<naming-attribute");
		int endTagIdx;
		// Find and loop through all naming attributes.
		while (startTagIdx >= 0) {

			// Find the end of it.
			endTagIdx = contextMenuString.indexOf("/>", startTagIdx);

			namingAttrs.add(contextMenuString.substring(startTagIdx, endTagIdx));

			// Use the closing element for starting point for next search.
			startTagIdx = contextMenuString.indexOf("<naming-attribute",
					endTagIdx);

		}

		for (int i = 0; i < namingAttrs.size(); i++) {
			String values = namingAttrs.get(i);
			int startName = values.indexOf("'") + 1;
			int endName = values.indexOf("'", startName);
			String name = values.substring(startName, endName);
			int startValue = values.indexOf("'", endName + 2) + 1;
			int endValue = values.indexOf("'", startValue);
			String value = values.substring(startValue, endValue);
      log("DEBUG:  namingAttributes: "+name+":"+value);
			myMap.put(name, value);
		}
		log("Exit:  getNamingAttributes()");
		return myMap;
	}

	/**
	 * get Substitution Variables from contextMenuInfo
	 * 
	 * @return HashMap of Substitution Variables
	 */
	private HashMap getSubVars(String contextMenuString) {
		// Same parsing, applied to "<substitution-variable" elements; the names and values become
		// substitution variables on both query paths.
		log("Entry:  getSubVars()");
		HashMap<String, String> myMap = new HashMap<String, String>();
		ArrayList<String> subVars = new ArrayList<String>();

		int startTagIdx = contextMenuString.indexOf("<substitution-variable");
		int endTagIdx;
		// Find and loop through all subsitution variables.
		while (startTagIdx >= 0) {

			// Find the end of it.
			endTagIdx = contextMenuString.indexOf("/>", startTagIdx);
			subVars.add(contextMenuString.substring(startTagIdx, endTagIdx));

			// Use the closing element for starting point for next search.
			startTagIdx = contextMenuString.indexOf("<substitution-variable",
					endTagIdx);

		}

		for (int i = 0; i < subVars.size(); i++) {
			String values = subVars.get(i);
			int startName = values.indexOf("'") + 1;
			int endName = values.indexOf("'", startName);
			String name = values.substring(startName, endName);
			int startValue = values.indexOf("'", endName + 2) + 1;
			int endValue = values.indexOf("'", startValue);
			String value = values.substring(startValue, endValue);
      log("DEBUG:  subVars: "+name+":"+value);

			myMap.put(name, value);
		}
		log("Exit:  getSubVars()");
		return myMap;
	}

	/**
	 * Prints an entry's fields to standard output, then its launched application parameters as
	 * aligned name and value lines, then recurses into child entries with the same details label.
	 * An entry without a launch type is shown as "container/separator".
	 */
	public static void printWS(LaunchEntryWS launchEntryWS, String details) {
		int charLength = 25;

		String launchTypeWS = "container/separator";
		if (launchEntryWS != null) {

			if (launchEntryWS.getLaunchType() != null)
				launchTypeWS = launchEntryWS.getLaunchType().getLaunchType();

			System.out.println("Unique name.....: "
					+ launchEntryWS.getUniqueName() + " " + details + "\n"
					+ "Display Name....: " + launchEntryWS.getDisplayName()
					+ "\n" + "Launch Type.....: " + launchTypeWS + "\n"
					+ "Ordinal.........: " + launchEntryWS.getOrdinal() + "\n"
					+ "Description.....: " + launchEntryWS.getDescription()
					+ "\n" + "PortletAppUid...: "
					+ launchEntryWS.getPortletAppUid() + "\n" +
					"URL.............: " + launchEntryWS.getApplicationURL()
					+ "\n" + "Raw URL.........: "
					+ launchEntryWS.getApplicationURLAsRegistered() + "\n");

			LaunchedApplicationParameterWS[] l = launchEntryWS
					.getLaunchedApplicationParameters();
			if (l != null) {
				System.out.println("Launched Application Parmas :");
				int i = 0;
				for (i = 0; i < l.length; i++) {
					if (l[i] != null) {

						System.out.print(l[i].getName());
						// Names shorter than 25 characters are padded to 25 and followed by "=";
						// longer names get no "=". In both cases 25 spaces precede the value.
						if (l[i].getName().length() < charLength) {
							for (int j = l[i].getName().length(); j < charLength; j++)
								System.out.print(" ");
							System.out.print("=");
						}
						for (int j = 0; j < charLength; j++)
							System.out.print(" ");

						System.out.println(l[i].getValue());
					}
				}
				System.out.println("");
				System.out
						.println("-------------------------------------------------------------------------");
				System.out
						.println("-------------------------------------------------------------------------");
				System.out.println("");
			}
			if (launchEntryWS.getLaunchEntries() != null) {
				for (int i = 0; i < launchEntryWS.getLaunchEntries().length; i++) {
					LaunchEntryWS[] launchEntriesWS = launchEntryWS
							.getLaunchEntries();
					LaunchEntryWS tempWS = launchEntriesWS[i];
					printWS(tempWS, details);
				}
			}
		}
	}

	/**
	 * Queries the portlet service with the static t* arguments, logs each returned entry and then
	 * returns an empty map, so the callType 2 path registers nothing in cmsLaunches. A failed
	 * lookup is printed, and contextMenuService keeps its previous value.
	 */
	private Map getCMSDirectly(ServletRequest req) {
		try {
			contextMenuService = getContextMenuService();
		} catch (javax.naming.NamingException e) {
			e.printStackTrace();
		} catch (com.ibm.portal.portlet.service.PortletServiceUnavailableException e) {
			e.printStackTrace();
		}

		try {

			// When detailsCommand is true or no service is available, launchEntries keeps its
			// previous value and is only logged.
			if (contextMenuService != null && !detailsCommand) {

				launchEntries = contextMenuService.getLaunchEntries(req,
						TIPCMSFilter.tlaunchTypes, TIPCMSFilter.texcludeApplicationIDs,
						TIPCMSFilter.tresourceContextFilters,
						TIPCMSFilter.tresourceNamingAttributes,
						TIPCMSFilter.tsubstitutionVariables, TIPCMSFilter.toptions);
			}

			for (int i = 0; i < launchEntries.size(); i++) {
				log("entry=====>" + launchEntries.get(i));
			}

		} catch (ContextMenuServiceException e) {
			e.printStackTrace();
		}

		return new HashMap();
	}

	/**
	 * Unless WebClientRuntime.isNull rejects it, the "loglevel" init parameter is parsed into the
	 * static debugLevel shared by all instances. A non-numeric value throws NumberFormatException
	 * out of init.
	 */
	public void init(FilterConfig filterConfig) {
		this.fc = filterConfig;
		String level = fc.getInitParameter("loglevel");
		if (!WebClientRuntime.isNull(level)) {
			TIPCMSFilter.debugLevel = new Integer(level).intValue();
			if (debugLevel > 0) {
	      log("CMS Filter Debug is enabled!!!!!");
			} else {
        System.out.println("TIPCMSFilter:  no debug");
			}
		}

	}

	/**
	 * Prints with a "TIPCMSFilter::" prefix to standard output only while debugLevel is above
	 * zero; the two-argument form adds the stack trace under the same condition.
	 */
	private void log(String msg) {
		if (TIPCMSFilter.debugLevel > 0) {
			System.out.println("TIPCMSFilter::" + msg);
		}
	}

	private void log(String msg, Throwable toss) {
		log(msg);
		if (TIPCMSFilter.debugLevel > 0) {
			toss.printStackTrace();
		}
	}

	/**
	 * Drops the config and closes both static connections, ignoring any failure. Because the
	 * connections are static, one instance's destroy closes them for every instance.
	 */
	public void destroy() {
		this.fc = null;
		try {
			this.cmsConnection.close();
			this.disConnection.close();
		} catch (Exception e) {

		}

	}
}
