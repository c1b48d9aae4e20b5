package psdi.webclient.system.runtime;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSession;
import psdi.util.MaxType;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.JCEncryptUtil;
import psdi.webclient.system.controller.PresentationLoader;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.erm.EntityRelationshipModel;
import psdi.webclient.system.session.WebClientSession;
import psdi.webclient.system.session.WebClientSessionManager;

/**
 * The web client's runtime: one per server, holding the control and component registry, the
 * application and library descriptors read through PresentationLoader, the entity relationship
 * models of the applications, and the static helpers that controls, components and the session
 * share (webclient properties, request URLs, row markers, safe values, DOM look-ups).
 */
public class WebClientRuntime
{
	/** The HTTP session attribute that holds the user's MXSession. */
	public static final String MXSESSION_ATTRIBUTE = "MXSession";
	/** The HTTP session attribute that holds the salt of the session's secured attachment links. */
	public static final String RANDOM_SALT_ATTRIBUTE = "randomSalt";
	/** Opens the row number that addRowMarker puts after an id. */
	public static final String ROW_MARKER_START = "[R:";
	/** Closes the row number of a row marker. */
	public static final String ROW_MARKER_END = "]";
	/** The defaults of the webclient properties, under the server's own properties. */
	public static final String DEFAULTS_RESOURCE = "/webclient/webclient.properties";

	/** Key codes of the characters a hotkey may end with. */
	public static final Map<Character, Integer> keycode;

	/**
	 * Letters of either case map to the upper-case code, so 'a' and 'A' both give 65 and '0' gives
	 * 48.
	 */
	static
	{
		Map<Character, Integer> codes = new HashMap<Character, Integer>();
		for (char c = 'A'; c <= 'Z'; c++)
		{
			codes.put(Character.valueOf(c), Integer.valueOf(c));
			codes.put(Character.valueOf(Character.toLowerCase(c)), Integer.valueOf(c));
		}
		for (char c = '0'; c <= '9'; c++)
			codes.put(Character.valueOf(c), Integer.valueOf(c));
		keycode = Collections.unmodifiableMap(codes);
	}

	/**
	 * Guarded by the class lock through getWebClientRuntime.
	 */
	private static WebClientRuntime runtime;
	private static Properties defaults;
	private static final ConcurrentHashMap<String, Set<String>> translatableLabels = new ConcurrentHashMap<String, Set<String>>();
	/**
	 * Guarded by the class lock: reset takes the same lock as the static synchronized accessors.
	 */
	private static StringBuffer menuTemplateHTML;

	private final Map<String, ControlDescriptor> controlDescriptors = new ConcurrentHashMap<String, ControlDescriptor>();
	private final Map<String, ComponentDescriptor> componentDescriptors = new ConcurrentHashMap<String, ComponentDescriptor>();
	private final Map<String, String> optionMenus = new ConcurrentHashMap<String, String>();
	private final Map<String, LibraryDescriptor> libraryDescriptors = new ConcurrentHashMap<String, LibraryDescriptor>();
	private final Map<String, String> appXML = new ConcurrentHashMap<String, String>();
	private final Map<String, EntityRelationshipModel> ermCache = new ConcurrentHashMap<String, EntityRelationshipModel>();
	/**
	 * The applications that the console's context menu leaves out when an application (upper
	 * case, "*" for every one) asks it for launch entries: application id to indicator.
	 */
	private volatile Map<String, Properties> excludeApps;
	/**
	 * Licence keys held by this server. Nothing adds to it: a key that is not held is refused.
	 */
	private final Set<String> heldLicenseKeys = Collections.unmodifiableSet(new HashSet<String>());

	private WebClientRuntime()
	{
	}

	/**
	 * The runtime, made and its registry read on the first call. The instance is published
	 * before the registry is read, because descriptors being read ask the runtime for the
	 * component descriptors read before them.
	 */
	public static synchronized WebClientRuntime getWebClientRuntime()
	{
		if (runtime == null)
		{
			runtime = new WebClientRuntime();
			runtime.loadRegistry();
		}
		return runtime;
	}

	/**
	 * Reads the registry: component descriptors first, since control descriptors build their
	 * component templates from them, then control descriptors and the custom option menus.
	 */
	private void loadRegistry()
	{
		try
		{
			String xml = new PresentationLoader().exportRegistryXML();
			// The XML is handed over as UTF-8 bytes. Any failure here becomes an
			// IllegalStateException thrown from getWebClientRuntime.
			Element root = loadDOM(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			NodeList list = root.getElementsByTagName(BaseDescriptor.DESCRIPTORTAG_COMPONENTDESCRIPTOR);
			for (int i = 0; i < list.getLength(); i++)
			{
				Element el = (Element)list.item(i);
				BaseDescriptor desc = createDescriptor(el, BaseDescriptor.DESCRIPTORCLASS_COMPONENTDESCRIPTOR);
				// A later descriptor with the same name replaces an earlier one.
				componentDescriptors.put(desc.getName(), (ComponentDescriptor)desc);
			}
			list = root.getElementsByTagName(BaseDescriptor.DESCRIPTORTAG_CONTROLDESCRIPTOR);
			for (int i = 0; i < list.getLength(); i++)
			{
				Element el = (Element)list.item(i);
				BaseDescriptor desc = createDescriptor(el, BaseDescriptor.DESCRIPTORCLASS_CONTROLDESCRIPTOR);
				controlDescriptors.put(desc.getName(), (ControlDescriptor)desc);
			}
			list = root.getElementsByTagName("option-menu");
			for (int i = 0; i < list.getLength(); i++)
			{
				Element el = (Element)list.item(i);
				// A missing attribute reads as "" in DOM, so a menu without app is keyed "/key".
				// getOptionMenu(null, key) finds it.
				optionMenus.put(optionMenuKey(el.getAttribute("app"), el.getAttribute("key")), el.getAttribute("id"));
			}
		}
		catch (Exception e)
		{
			throw new IllegalStateException("The control registry cannot be read", e);
		}
	}

	private BaseDescriptor createDescriptor(Element el, String defaultClass) throws Exception
	{
		String className = el.getAttribute(BaseDescriptor.DESCRIPTORATTRIBUTE_DESCRIPTORCLASS);
		// Without a descriptorclass attribute, the tag's default class is used.
		if (isNull(className))
			className = defaultClass;
		BaseDescriptor desc = (BaseDescriptor)Class.forName(className).getDeclaredConstructor().newInstance();
		// Names are stored in lower case, so the getters lower-case the type they are asked for.
		desc.setName(el.getAttribute(BaseDescriptor.DESCRIPTORATTRIBUTE_NAME).toLowerCase());
		desc.setElement(el);
		desc.loadProperties(el);
		return desc;
	}

	private static String optionMenuKey(String app, String key)
	{
		// For example, app "wotrack" and key "x" give "WOTRACK/x".
		return (app == null ? "" : app.toUpperCase()) + "/" + key;
	}

	/**
	 * Drops the cached presentations, libraries, models and menu template, so that the next use
	 * reads them again.
	 */
	public void reset()
	{
		libraryDescriptors.clear();
		appXML.clear();
		ermCache.clear();
		// Library elements come from presentations, so the static element caches are dropped along
		// with them.
		LibraryDescriptor.cacheLibraryElement.clear();
		LibraryDescriptor.cacheLibraryDialogElement.clear();
		// Same lock as the static synchronized menu template methods.
		synchronized (WebClientRuntime.class)
		{
			menuTemplateHTML = null;
		}
	}

	public ControlDescriptor getControlDescriptor(String type)
	{
		if (type == null)
			return null;
		// Registry names were lower-cased when stored.
		return controlDescriptors.get(type.toLowerCase());
	}

	public ComponentDescriptor getComponentDescriptor(String type)
	{
		if (type == null)
			return null;
		return componentDescriptors.get(type.toLowerCase());
	}

	/**
	 * A new descriptor of the application, initialized from its presentation (whose text the
	 * runtime keeps): each application instance takes its presentation and the contents of its
	 * tabs from a descriptor of its own. Null when the presentation has no page.
	 */
	public AppDescriptor getAppDescriptor(String appName, WebClientSession wcs)
	{
		// appName must not be null. Nothing here is cached: every call builds and initializes a
		// new descriptor.
		String key = appName.toLowerCase();
		AppDescriptor ad = new AppDescriptor(key);
		ad.initialize(key, wcs);
		return ad.getMainPage() == null ? null : ad;
	}

	/**
	 * A library of shared dialogs and elements (library, lookups, menus, replibrary), read on
	 * first use.
	 */
	public LibraryDescriptor getLibraryDescriptor(String name, WebClientSession wcs)
	{
		LibraryDescriptor ld = libraryDescriptors.get(name);
		if (ld == null)
		{
			// The second look-up under the lock keeps two threads from building two descriptors
			// for one name.
			synchronized (libraryDescriptors)
			{
				ld = libraryDescriptors.get(name);
				if (ld == null)
				{
					ld = new LibraryDescriptor(name, wcs);
					libraryDescriptors.put(name, ld);
				}
			}
		}
		return ld;
	}

	public String getAppXML(String appName)
	{
		return appXML.get(appName);
	}

	public void setAppXML(String appName, String xml)
	{
		// A null is skipped because ConcurrentHashMap takes no null keys or values.
		if (appName != null && xml != null)
			appXML.put(appName, xml);
	}

	/**
	 * Takes a presentation in place of the one read before: the library of the name is read
	 * anew from it.
	 */
	public void replacePresentation(String name, String xml)
	{
		// Neither name nor xml may be null, because the map takes no nulls.
		appXML.put(name, xml);
		libraryDescriptors.remove(name);
		LibraryDescriptor.cacheLibraryElement.clear();
		LibraryDescriptor.cacheLibraryDialogElement.clear();
	}

	public boolean hasERMinCache(String appName)
	{
		return appName != null && ermCache.containsKey(appName);
	}

	public void addToERMCache(String appName, EntityRelationshipModel erm)
	{
		if (appName != null && erm != null)
			ermCache.put(appName, erm);
	}

	public EntityRelationshipModel getEntityRelationshipModel(String appName)
	{
		return appName == null ? null : ermCache.get(appName);
	}

	/**
	 * Records that a property of a descriptor holds translatable text.
	 */
	public static void addToTranslatableLabels(String descriptorName, String propertyName)
	{
		Set<String> props = translatableLabels.get(descriptorName);
		if (props == null)
		{
			props = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
			// When another thread stored a set first, that set is kept, so every name goes into
			// one shared set.
			Set<String> old = translatableLabels.putIfAbsent(descriptorName, props);
			if (old != null)
				props = old;
		}
		props.add(propertyName);
	}

	/**
	 * The value of a control's property: the element's attribute when set, else the descriptor's.
	 */
	public String getElementProperty(Element element, ControlDescriptor descriptor, String property)
	{
		// A missing attribute reads as "", so an attribute set to "" also falls back to the
		// descriptor.
		String value = element.getAttribute(property);
		if (isNull(value) && descriptor != null)
			value = descriptor.getProperty(property);
		return value;
	}

	/**
	 * True only for a licence key that this server holds.
	 */
	public boolean hasLicenseAccess(String key)
	{
		// Keys are compared in upper case.
		return key != null && heldLicenseKeys.contains(key.toUpperCase());
	}

	/**
	 * The id of a custom option that the registry gives a menu item of an application, or null.
	 */
	public String getOptionMenu(String app, String key)
	{
		if (key == null)
			return null;
		return optionMenus.get(optionMenuKey(app, key));
	}

	/**
	 * Takes a control out of its parent's children and out of its page's index.
	 */
	public void removeControl(ControlInstance control)
	{
		if (control == null)
			return;
		Object parent = control.getParentInstance();
		// The parent need not be a ControlInstance, and only such a parent holds the control as a
		// child.
		if (parent instanceof ControlInstance)
			((ControlInstance)parent).removeChild(control);
		if (control.getPage() != null)
			control.getPage().removeControl(control.getId());
	}

	/**
	 * The web client session that the request names, or null.
	 */
	public WebClientSession getWebClientSession(HttpServletRequest request)
	{
		// request.getSession() creates an HTTP session when the request has none.
		WebClientSessionManager wcsm = WebClientSessionManager.getWebClientSessionManager(request.getSession());
		if (wcsm == null)
			return null;
		try
		{
			return wcsm.getWebClientSession(request);
		}
		catch (MXException e)
		{
			// A session that cannot be found is answered as none.
			return null;
		}
	}

	public boolean isAsyncEnabled()
	{
		return isOn(getWebClientSystemProperty(WebClientConstants.WEBCLIENT_ASYNC));
	}

	public boolean canUseStaticIds()
	{
		return isOn(getWebClientSystemProperty(WebClientConstants.WEBCLIENT_STATICID));
	}

	private static boolean isOn(String value)
	{
		// Only "1" or "true" (any case) turns a setting on. An unset system property reads as "",
		// which is off.
		return "1".equals(value) || "true".equalsIgnoreCase(value);
	}

	/**
	 * The display width of a field: its length rounded up to the next field size group, with
	 * fixed widths for numbers, dates and yes/no values, and narrower groups in table cells.
	 */
	public int getFieldSize(boolean onTable, int type, int length)
	{
		switch (type)
		{
			case MaxType.YORN:
				return 3;
			case MaxType.DATE:
				return 12;
			case MaxType.DATETIME:
				return onTable ? 16 : 18;
			case MaxType.INTEGER:
			case MaxType.BIGINT:
			case MaxType.DECIMAL:
				return onTable ? 10 : 12;
			default:
				// For example, length 15 off a table gives 20. Length 50 gives the last group: 40
				// off a table, 20 in one.
				int[] groups = onTable ? new int[] {4, 8, 12, 20} : new int[] {4, 8, 12, 20, 30, 40};
				for (int i = 0; i < groups.length; i++)
				{
					if (length <= groups[i])
						return groups[i];
				}
				return groups[groups.length - 1];
		}
	}

	/**
	 * The help page of a help package and file in a language: mxe.help.url (default /help), then
	 * the language, the package and the file.
	 */
	public String getHelpUrl(String packagename, String filename, String lang)
	{
		// For example, base "/help", lang "EN", package "pkg" and file "a.htm" give
		// "/help/en/pkg/a.htm".
		String base = getWebClientSystemProperty("mxe.help.url", "/help");
		StringBuilder url = new StringBuilder(base);
		if (!base.endsWith("/"))
			url.append('/');
		if (!isNull(lang))
			url.append(lang.toLowerCase()).append('/');
		if (!isNull(packagename))
			url.append(packagename).append('/');
		url.append(filename == null ? "" : filename);
		return url.toString();
	}

	// ---------------------------------------------------------------- properties

	/**
	 * A webclient property: the server's value, else the shipped default, else null.
	 */
	public static String getWebClientProperty(String name)
	{
		// A server value of "" counts as set and hides the default.
		String value = getServerProperty(name);
		if (value == null)
			value = getDefaults().getProperty(name);
		return value;
	}

	/**
	 * A webclient property, or the given default when neither the server nor the shipped
	 * defaults set it.
	 */
	public static String getWebClientProperty(String name, String defaultValue)
	{
		String value = getWebClientProperty(name);
		return value == null ? defaultValue : value;
	}

	/**
	 * A property of the server alone, "" when it is not set.
	 */
	public static String getWebClientSystemProperty(String name)
	{
		return getWebClientSystemProperty(name, "");
	}

	public static String getWebClientSystemProperty(String name, String defaultValue)
	{
		String value = getServerProperty(name);
		return value == null ? defaultValue : value;
	}

	private static String getServerProperty(String name)
	{
		if (name == null)
			return null;
		try
		{
			return MXServer.getMXServer().getProperty(name);
		}
		catch (Exception e)
		{
			// no server started: only the shipped defaults answer
			return null;
		}
	}

	private static synchronized Properties getDefaults()
	{
		// A missing or unreadable resource leaves an empty set of defaults. It is cached like a
		// full one and never read again.
		if (defaults == null)
		{
			Properties props = new Properties();
			InputStream in = WebClientRuntime.class.getResourceAsStream(DEFAULTS_RESOURCE);
			if (in != null)
			{
				try
				{
					props.load(in);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				finally
				{
					try
					{
						in.close();
					}
					catch (IOException e)
					{
					}
				}
			}
			defaults = props;
		}
		return defaults;
	}

	// ---------------------------------------------------------------- requests and sessions

	/**
	 * The absolute URL of the web client's page, /ui/maximo.jsp under the request's context.
	 */
	public static String getMaximoRequestURL(HttpServletRequest request)
	{
		return getMaximoRequestContextURL(request) + "/ui/maximo.jsp";
	}

	/**
	 * The absolute URL of the request's context: scheme, host, port and context path.
	 */
	public static String getMaximoRequestContextURL(HttpServletRequest request)
	{
		return getMaximoBaseURL(request) + request.getContextPath();
	}

	/**
	 * The scheme, host and port of the request.
	 */
	public static String getMaximoBaseURL(HttpServletRequest request)
	{
		try
		{
			URL url = new URL(request.getScheme(), request.getServerName(), request.getServerPort(), "");
			return url.toString();
		}
		catch (MalformedURLException e)
		{
			// Reached only for a scheme that URL does not know. It builds the same form by hand.
			return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort();
		}
	}

	/**
	 * The language code (upper case) and the locale that a request asks for: the langcode
	 * parameter when given, else the browser's locale.
	 */
	public static Object[] getLocaleFromRequest(HttpServletRequest request)
	{
		Locale locale = request.getLocale();
		if (locale == null)
			locale = Locale.getDefault();
		String langcode = request.getParameter("langcode");
		if (isNull(langcode))
			langcode = locale.getLanguage();
		// Index 0 holds the code as a String (for example "en" becomes "EN"), index 1 the Locale.
		return new Object[] {langcode.toUpperCase(), locale};
	}

	/**
	 * The HTTP session's MXSession, made (not yet connected) on the first request of the session.
	 */
	public static MXSession getMXSession(HttpSession session)
	{
		// The lock keeps two first requests of one HTTP session from each making and storing an
		// MXSession.
		synchronized (session)
		{
			MXSession s = (MXSession)session.getAttribute(MXSESSION_ATTRIBUTE);
			if (s == null)
			{
				s = MXSession.getSession();
				session.setAttribute(MXSESSION_ATTRIBUTE, s);
			}
			return s;
		}
	}

	/**
	 * The link through RedirectServlet (/redirect) to a secured attachment's URL for the user of
	 * the web client session: "user=<login id>\nurl=<url>" encrypted with the HTTP session's
	 * salt (made on the first link), so it opens only in this HTTP session and only for this user;
	 * the link names the web client session, as the servlet finds the user through it.
	 */
	public static String getSecuredAttachmentLink(WebClientSession wcs, String url)
	{
		HttpSession session = wcs.getHttpSession();
		byte[] salt;
		// Under the session lock so that concurrent first links share one salt. Links made with
		// another salt would not decrypt.
		synchronized (session)
		{
			salt = (byte[])session.getAttribute(RANDOM_SALT_ATTRIBUTE);
			if (salt == null)
			{
				salt = JCEncryptUtil.newSalt();
				session.setAttribute(RANDOM_SALT_ATTRIBUTE, salt);
			}
		}
		String link = new JCEncryptUtil(salt, "UTF-8").URLSafeEncrypt("user=" + wcs.getUserInfo().getLoginID() + "\nurl=" + url);
		// The URL-safe cipher text can go straight into the query string.
		return session.getServletContext().getContextPath() + "/redirect?uisessionid=" + wcs.getUISessionID() + "&file=" + link;
	}

	/**
	 * Answers a request with 503 (no web client session left) when webclient.send503error is true;
	 * false when the caller is to redirect as usual.
	 */
	public static boolean send503Error(HttpServletResponse response, MXSession s, String url) throws IOException
	{
		if (!Boolean.valueOf(getWebClientProperty("webclient.send503error", "true")).booleanValue())
			return false;
		// A committed response can no longer take an error status, so the caller redirects as
		// usual.
		if (response.isCommitted())
			return false;
		// Asks the client to retry after 60 seconds.
		response.setHeader("Retry-After", "60");
		response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
		return true;
	}

	/**
	 * Hands an event to its session and answers the handling status.
	 */
	public static int sendEvent(WebClientEvent event)
	{
		return event.getWebClientSession().handleEvent(event);
	}

	// ---------------------------------------------------------------- strings

	/**
	 * The messages of the warnings in the session's language, a line each.
	 */
	public static String createStatusText(MXApplicationException[] warnings, WebClientSession wcs)
	{
		StringBuilder text = new StringBuilder();
		// A null array gives "".
		for (int i = 0; warnings != null && i < warnings.length; i++)
			text.append(i == 0 ? "" : "\n").append(wcs.getMessage(warnings[i]));
		return text.toString();
	}

	/**
	 * The text cut to at most length characters, the last three of them dots when it is cut.
	 */
	public static String shortenString(String text, int length)
	{
		if (text == null || text.length() <= length)
			return text;
		// For example, "abcdefghij" cut to 6 gives "abc...".
		return text.substring(0, Math.max(0, length - 3)) + "...";
	}

	public static boolean isNull(String value)
	{
		return value == null || value.length() == 0;
	}

	/**
	 * Like isNull, but a value of blanks counts as empty too.
	 */
	public static boolean isNullCheck(String value)
	{
		return value == null || value.trim().length() == 0;
	}

	/**
	 * The values joined by commas (", ").
	 */
	public static String csvStringFromArray(Object[] values)
	{
		StringBuilder csv = new StringBuilder();
		for (int i = 0; i < values.length; i++)
		{
			if (i > 0)
				csv.append(", ");
			csv.append(values[i]);
		}
		return csv.toString();
	}

	/**
	 * Replaces every occurrence of a text; a null source stays null.
	 */
	public static String replaceString(String source, String find, String replacement)
	{
		// An empty find is refused because String.replace would insert the replacement between
		// every character.
		if (source == null || isNull(find))
			return source;
		return source.replace(find, replacement == null ? "" : replacement);
	}

	/**
	 * Splits a "group#key" message look-up into its group and key; without # the whole value is
	 * the key and the group is null.
	 */
	public static String[] breakupMsgLookup(String lookup)
	{
		if (lookup == null)
			return new String[] {null, null};
		// Only the first # splits: "a#b#c" gives group "a" and key "b#c".
		int pos = lookup.indexOf('#');
		if (pos < 0)
			return new String[] {null, lookup};
		return new String[] {lookup.substring(0, pos), lookup.substring(pos + 1)};
	}

	/**
	 * Splits a "package#file" help reference into the help package and file.
	 */
	public static String[] getHelpString(String helpRef)
	{
		String[] pair = breakupMsgLookup(helpRef);
		// With no group, the package becomes "" rather than null.
		if (pair[0] == null)
			pair[0] = "";
		return pair;
	}

	/**
	 * Escapes a value for HTML text and attributes.
	 */
	public static String makesafevalue(String value)
	{
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				// Both quote kinds are escaped, so the value can sit in either kind of quoted
				// attribute.
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Undoes makesafevalue.
	 */
	public static String decodeSafevalue(String value)
	{
		if (value == null || value.indexOf('&') < 0)
			return value;
		// &amp; is decoded last, so "&amp;lt;" (the escaped form of "&lt;") comes back as "&lt;",
		// not "<".
		return value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
	}

	/**
	 * The prepend qualifier of a query field, trimmed; null when there is none.
	 */
	public static String getPrependValue(String prepend)
	{
		if (isNullCheck(prepend))
			return null;
		return prepend.trim();
	}

	/**
	 * A render id made from a control id: the mx prefix and a number that the id alone decides,
	 * so the same control gets the same id on every render.
	 */
	public static String createMXId(String id)
	{
		// The mask clears the sign bit so the id has no '-'. Base 36 keeps it short (a hash of 35
		// gives "z"). String.hashCode is fixed by the language, so the id is stable across
		// servers.
		return WebClientConstants.MX_ID_PREFIX + Integer.toString(id.hashCode() & 0x7fffffff, 36);
	}

	/**
	 * A record's unique id as the user sees it (grouped in the locale's way) turned into a
	 * number; -1 when it is not one.
	 */
	public static long formatStringUniqueId(String value, Locale locale)
	{
		if (isNullCheck(value))
			return -1;
		String v = value.trim();
		try
		{
			NumberFormat nf = NumberFormat.getIntegerInstance(locale == null ? Locale.getDefault() : locale);
			ParsePosition pos = new ParsePosition(0);
			// The parse must consume the whole text. With a US locale, "1,234" gives 1234, while
			// "1.234" stops at the dot and goes on to the fallback.
			Number n = nf.parse(v, pos);
			if (n != null && pos.getIndex() == v.length())
				return n.longValue();
			// The fallback drops commas, dots and blanks, so "1.234" gives 1234. A text with
			// nothing left, other characters or a value past the long range throws and gives -1.
			return Long.parseLong(v.replaceAll("[,.\\s]", ""));
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	/**
	 * Breaks a text into lines of at most width characters, joined with the given break, at
	 * spaces; a longer word stays whole.
	 */
	public static String wrapText(String text, String lineBreak, int width)
	{
		return wrap(text, lineBreak, width, false, false);
	}

	/**
	 * Breaks a text into lines of at most width characters with HTML line breaks; words longer
	 * than a line are cut when canBreakWords, with a hyphen at the cut when hyphenBreaks.
	 */
	public static String wrapText(String text, int width, boolean canBreakWords, boolean hyphenBreaks)
	{
		return wrap(text, "<br/>", width, canBreakWords, hyphenBreaks);
	}

	private static String wrap(String text, String lineBreak, int width, boolean canBreakWords, boolean hyphenBreaks)
	{
		// Text that fits, or a width of 0 or less, is returned unchanged.
		if (text == null || width <= 0 || text.length() <= width)
			return text;
		StringBuilder out = new StringBuilder(text.length() + 16);
		int lineLength = 0;
		// The -1 keeps trailing empty pieces. Runs of spaces and trailing spaces give empty words,
		// and each one still adds its space.
		String[] words = text.split(" ", -1);
		for (int w = 0; w < words.length; w++)
		{
			String word = words[w];
			if (lineLength > 0)
			{
				// With width 10, "hello world foo" becomes "hello", a break, then "world foo".
				if (lineLength + 1 + word.length() > width)
				{
					out.append(lineBreak);
					lineLength = 0;
				}
				else
				{
					out.append(' ');
					lineLength++;
				}
			}
			while (canBreakWords && word.length() > width)
			{
				// Width 1 takes no hyphen, so each cut keeps at least one character and the loop
				// ends. With width 5 and hyphens, "abcdefghij" becomes "abcd-", "efgh-" and "ij".
				int cut = hyphenBreaks && width > 1 ? width - 1 : width;
				out.append(word, 0, cut);
				if (hyphenBreaks && width > 1)
					out.append('-');
				out.append(lineBreak);
				word = word.substring(cut);
			}
			out.append(word);
			lineLength += word.length();
		}
		return out.toString();
	}

	// ---------------------------------------------------------------- row markers

	/**
	 * The id with the row marker of a table row: id[R:row].
	 */
	public static String addRowMarker(String id, int row)
	{
		if (id == null)
			return null;
		// An existing marker is replaced, not stacked: "txt[R:3]" with row 5 gives "txt[R:5]".
		return removeRowMarker(id) + ROW_MARKER_START + row + ROW_MARKER_END;
	}

	/**
	 * The id without its row marker.
	 */
	public static String removeRowMarker(String id)
	{
		if (id == null)
			return null;
		int pos = id.indexOf(ROW_MARKER_START);
		// Both the first "[R:" and a closing "]" at the very end are needed. Otherwise the id is
		// returned as it is.
		if (pos < 0 || !id.endsWith(ROW_MARKER_END))
			return id;
		return id.substring(0, pos);
	}

	/**
	 * Splits a request parameter into the id (or event) and the row of its row marker; the row is
	 * null when there is no marker, and both are null for a null parameter.
	 */
	public static String[] parseParamForRow(WebClientSession wcs, String param)
	{
		if (param == null)
			return new String[] {null, null};
		int pos = param.indexOf(ROW_MARKER_START);
		if (pos < 0 || !param.endsWith(ROW_MARKER_END))
			return new String[] {param, null};
		// For example, "btn[R:12]" gives "btn" and "12". The row stays text and is not checked to
		// be a number.
		String row = param.substring(pos + ROW_MARKER_START.length(), param.length() - ROW_MARKER_END.length());
		return new String[] {param.substring(0, pos), row};
	}

	// ---------------------------------------------------------------- menus

	public static synchronized void setMenuTemplateHTML(StringBuffer html)
	{
		menuTemplateHTML = html;
	}

	public static synchronized boolean isMenuTemplateCreated()
	{
		return menuTemplateHTML != null;
	}

	public static synchronized StringBuffer getMenuTemplateHTML()
	{
		return menuTemplateHTML;
	}

	/**
	 * Reads the applications left out of the console's context menu from the property
	 * webclient.CMSExcludeApps: a comma list of launchingapp/applicationid=indicator, where a
	 * launching application of * stands for every one.
	 */
	public void cacheExcludeApps()
	{
		Map<String, Properties> apps = new HashMap<String, Properties>();
		String list = getWebClientProperty("webclient.CMSExcludeApps");
		if (list != null)
		{
			for (String entry : list.split(","))
			{
				int slash = entry.indexOf('/');
				// The = is searched for after the slash. "WOTRACK/ASSET=1" gives app WOTRACK, id
				// ASSET and indicator 1. Entries lacking either sign are skipped.
				int eq = entry.indexOf('=', slash + 1);
				if (slash < 0 || eq < 0)
					continue;
				String app = entry.substring(0, slash).trim().toUpperCase();
				Properties excluded = apps.get(app);
				if (excluded == null)
				{
					excluded = new Properties();
					apps.put(app, excluded);
				}
				excluded.setProperty(entry.substring(slash + 1, eq).trim(), entry.substring(eq + 1).trim());
			}
		}
		// The map is filled first and then published in one volatile write, so readers see either
		// the old map or the complete new one.
		excludeApps = apps;
	}

	/**
	 * The applications (id to indicator) that the console's context menu leaves out for the
	 * launching application: those of every application and those of this one.
	 */
	public Properties getExcludeApps(String appId)
	{
		if (excludeApps == null)
			cacheExcludeApps();
		Properties excluded = new Properties();
		Properties all = excludeApps.get("*");
		if (all != null)
			excluded.putAll(all);
		// Entries of this application are added after those of "*" and so win for the same id.
		Properties own = appId == null ? null : excludeApps.get(appId.toUpperCase());
		if (own != null)
			excluded.putAll(own);
		return excluded;
	}

	// ---------------------------------------------------------------- DOM

	/**
	 * Parses XML into a DOM, keeping whitespace text and dropping comments.
	 */
	public static Document loadDOM(InputStream in) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setIgnoringComments(true);
		factory.setExpandEntityReferences(false);
		// A document with a DOCTYPE fails to parse. A parser without this Xerces feature throws
		// ParserConfigurationException here.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.parse(in);
	}

	public static Element findElement(Element root, String id)
	{
		return findElement(root, id, true);
	}

	/**
	 * The first element, the root included, whose id attribute is the given id, in document
	 * order.
	 */
	public static Element findElement(Element root, String id, boolean isCaseSensitive)
	{
		if (root == null || id == null)
			return null;
		// DOM implementations are not required to be thread-safe even for reads. Threads that lock
		// the same document take turns.
		synchronized (root.getOwnerDocument())
		{
			return find(root, id, isCaseSensitive);
		}
	}

	/**
	 * Depth-first in document order, the element itself before its children.
	 */
	private static Element find(Element el, String id, boolean caseSensitive)
	{
		String elId = el.getAttribute("id");
		if (caseSensitive ? id.equals(elId) : id.equalsIgnoreCase(elId))
			return el;
		for (Node child = el.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child instanceof Element)
			{
				Element found = find((Element)child, id, caseSensitive);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * The first descendant element with the tag, or null.
	 */
	public static Node findElementByTagName(Element root, String tagName)
	{
		if (root == null)
			return null;
		// getElementsByTagName looks only at descendants, never at root itself, in document order.
		// "*" matches any tag.
		NodeList list = root.getElementsByTagName(tagName);
		return list.getLength() > 0 ? list.item(0) : null;
	}
}
