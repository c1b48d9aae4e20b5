package com.ibm.tivoli.maximo.skd.applet.util;

import com.ibm.tivoli.maximo.skd.applet.SKDViewerApplet;
import com.ibm.tivoli.maximo.skd.model.IGanttConfigInfo;
import com.ibm.tivoli.maximo.skd.model.SKDActionInfo;
import com.ibm.tivoli.maximo.skd.model.SKDMessage;
import com.ibm.tivoli.maximo.skd.model.SKDUserLocaleData;

import ilog.views.gantt.IlvConstraintType;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.graphic.IlvGanttSheet;
import ilog.views.gantt.graphic.timeindicator.IlvFixedTimeIndicator;

import java.awt.Color;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * What the viewer's classes share: the applet, the user's locale data and formats, the project's
 * configuration and actions, messages, colors and the events sent back to the page.
 */
public class SKDUtility {

	/** Unicode marks that set the direction of a text, which removeMarkers takes out again. */
	private static final String MARKERS = "\u200E\u200F\u202A\u202B\u202C\u202D\u202E";

	/**
	 * The one shared instance; every caller of getSKDUtility sees the same applet, formats and
	 * action maps.
	 */
	private static SKDUtility skdUtility = new SKDUtility();

	private SKDViewerApplet applet = null;
	private SKDFormat skdFormat = null;
	private DateFormat dateFormat = null;
	private IGanttConfigInfo ganttConfigInfo = null;
	private HashMap<String, HashMap<String, SKDActionInfo>> skdActionInfo = new HashMap<String, HashMap<String, SKDActionInfo>>();
	private HashMap<Integer, SKDActionInfo> skdActionUidInfo = new HashMap<Integer, SKDActionInfo>();

	public static SKDUtility getSKDUtility() {
		return skdUtility;
	}

	public SKDViewerApplet getApplet() {
		return applet;
	}

	public void setApplet(SKDViewerApplet applet) {
		this.applet = applet;
		// The format is built from the applet's locale data, so a new applet drops the cached one
		// and getSKDFormat builds it again on next use.
		this.skdFormat = null;
	}

	private SKDUserLocaleData getLocaleData() {
		return applet == null ? null : applet.getSKDUserLocaleData();
	}

	public SKDFormat getSKDFormat() {
		// Stays null while there is no applet or no locale data; it is built on the first call
		// after both exist.
		if (skdFormat == null && getLocaleData() != null)
			skdFormat = new SKDFormat(getLocaleData());
		return skdFormat;
	}

	public Locale getUserLocale() {
		SKDUserLocaleData data = getLocaleData();
		// With no applet or no locale from the server, the JVM's default locale is used.
		return data == null || data.getUserLocale() == null ? Locale.getDefault() : data.getUserLocale();
	}

	public TimeZone getUserTimeZone() {
		SKDUserLocaleData data = getLocaleData();
		return data == null || data.getUserTimeZoneId() == null ? TimeZone.getDefault() : TimeZone.getTimeZone(data.getUserTimeZoneId());
	}

	public TimeZone getServerTimeZone() {
		SKDUserLocaleData data = getLocaleData();
		return data == null || data.getServerTimeZoneId() == null ? TimeZone.getDefault() : TimeZone.getTimeZone(data.getServerTimeZoneId());
	}

	public boolean areServerAndUserTZDifferent() {
		// hasSameRules compares offsets and daylight rules, not IDs, so two zone IDs with the same
		// rules count as the same zone.
		return !getServerTimeZone().hasSameRules(getUserTimeZone());
	}

	/**
	 * The date whose wall-clock time in the zone is the date's wall-clock time in the default zone:
	 * 08:00 of a server calendar stays 08:00 for a user in another zone.
	 */
	public Date getDate(Locale locale, TimeZone timezone, Date date) {
		// Calendar.getInstance(locale) uses the default zone, so the fields read from it are the
		// wall-clock time there.
		Calendar from = Calendar.getInstance(locale);
		from.setTime(date);
		Calendar to = Calendar.getInstance(timezone, locale);
		// Cleared first so nothing of the current time is left in fields the set below does not
		// touch; the milliseconds are copied separately because the six-field set leaves them out.
		to.clear();
		to.set(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH),
				from.get(Calendar.HOUR_OF_DAY), from.get(Calendar.MINUTE), from.get(Calendar.SECOND));
		to.set(Calendar.MILLISECOND, from.get(Calendar.MILLISECOND));
		return to.getTime();
	}

	public boolean isGUIMirrored() {
		return getLocaleData() != null && getLocaleData().isGUIMirrored();
	}

	public boolean isBIDIEnabled() {
		return getLocaleData() != null && getLocaleData().isBIDIEnabled();
	}

	/**
	 * With bidirectional text on, the text wrapped in the embedding of its direction (LTR or RTL);
	 * otherwise the text as it is.
	 */
	public String enforceBidiDirection(String text, String direction) {
		// The direction is matched ignoring case; any direction other than LTR or RTL leaves the
		// text unchanged.
		if (text == null || !isBIDIEnabled() || direction == null)
			return text;
		if (direction.equalsIgnoreCase("LTR"))
			return "\u202A" + text + "\u202C";
		if (direction.equalsIgnoreCase("RTL"))
			return "\u202B" + text + "\u202C";
		return text;
	}

	public static String removeMarkers(String text) {
		if (text == null)
			return null;
		StringBuilder b = new StringBuilder(text.length());
		// Checks single chars; every marker is one UTF-16 unit, so no surrogate pair is split. All
		// markers go, including those added by enforceBidiDirection.
		for (char c : text.toCharArray())
			if (MARKERS.indexOf(c) < 0)
				b.append(c);
		return b.toString();
	}

	public static String removeMarkersForApplink(String text) {
		return removeMarkers(text);
	}

	/** The user's message of the key, or the key when the server sent none. */
	public String getMessage(String key) {
		SKDUserLocaleData data = getLocaleData();
		if (data != null && data.getMessageMap() != null) {
			SKDMessage message = data.getMessageMap().get(key);
			if (message != null && message.getMessageValue() != null)
				return message.getMessageValue();
		}
		// A key with no message comes back as itself, so a non-null key always gives non-null
		// text.
		return key;
	}

	/** The applet's parameter of the name, or the default. */
	public String getViewerProperty(String name, String defaultValue) {
		String value = applet == null ? null : applet.getParameter(name);
		return value == null ? defaultValue : value;
	}

	public boolean isDebugMode() {
		return "true".equalsIgnoreCase(getViewerProperty("debug", "false"));
	}

	public void logDebugMessage(String message) {
		if (isDebugMode())
			System.out.println("SKDViewer: " + message);
	}

	public void logDebugMessage(Throwable t) {
		if (isDebugMode())
			t.printStackTrace(System.out);
	}

	public void logDebugMessage(String message, Throwable t) {
		logDebugMessage(message);
		logDebugMessage(t);
	}

	/**
	 * Written to standard error whether or not debug mode is on; a null throwable prints only the
	 * message.
	 */
	public void logMessage(String message, Throwable t) {
		System.err.println("SKDViewer: " + message);
		if (t != null)
			t.printStackTrace();
	}

	/** The color of six hex digits, rrggbb, with or without a leading #. */
	public Color decodeColor(String hex) {
		// Color.decode throws NumberFormatException on text that is not a number, so a bad color
		// parameter fails here.
		return Color.decode(hex.startsWith("#") ? hex : "#" + hex);
	}

	public boolean usingStatusColors() {
		return "true".equalsIgnoreCase(getViewerProperty("status.colors", "true"));
	}

	/**
	 * The background and foreground of a bar of the data group's activities in the status, from
	 * the parameter status.group.status ("rrggbb,rrggbb"), else the viewer's colors for it.
	 */
	public Color[] getStatusColors(String status, String groupName) {
		return colors("status", status, groupName);
	}

	public Color[] getPriorityColors(String priority, String groupName) {
		return colors("priority", priority, groupName);
	}

	private Color[] colors(String kind, String value, String groupName) {
		// Lookup order: kind.group.value, then kind.value, then the built-in colors, all in lower
		// case. Status APPR in group WO tries status.wo.appr, then status.appr.
		String v = value == null ? "" : value.toLowerCase();
		String g = groupName == null ? "" : groupName.toLowerCase();
		String param = getViewerProperty(kind + "." + g + "." + v, null);
		if (param == null)
			param = getViewerProperty(kind + "." + v, null);
		if (param == null)
			param = defaultColors(v);
		// First part is the background, last the foreground: "ff0000" alone gives red for both,
		// and parts between two commas are ignored.
		String[] parts = param.split(",");
		return new Color[] { decodeColor(parts[0].trim()), decodeColor(parts[parts.length - 1].trim()) };
	}

	/**
	 * The value is already lower case here and is matched exactly.
	 */
	private static String defaultColors(String value) {
		if (value.equals("readonly") || value.equals("locked"))
			return "c0c0c0,606060";
		if (value.equals("edited") || value.equals("reforecastpending"))
			return "ffcc66,996600";
		if (value.equals("nonmovable"))
			return "e0e0e0,808080";
		if (value.equals("comp") || value.equals("close"))
			return "99cc99,336633";
		// Any other value, the empty one included, gets this pair.
		return "6f9fd8,2f4f78";
	}

	/** The date format of a data type: 3 a date, 5 a time, else a date and time. */
	public DateFormat getDateFormat(int dataType) {
		SKDUserLocaleData data = getLocaleData();
		// Needs the applet and its locale data; with either missing, data is null here and the
		// call throws.
		String pattern = dataType == 3 ? data.getDatePattern() : dataType == 5 ? data.getDisplayTimePattern() : data.getDisplayDateTimePattern();
		// A new format on each call, so a caller may keep or change it without affecting others.
		SimpleDateFormat f = new SimpleDateFormat(pattern, getUserLocale());
		f.setTimeZone(getUserTimeZone());
		return f;
	}

	public void setDateFormat(DateFormat dateFormat) {
		this.dateFormat = dateFormat;
	}

	public IGanttConfigInfo getGanttConfigInfo() {
		return ganttConfigInfo;
	}

	public void setGanttConfigInfo(IGanttConfigInfo ganttConfigInfo) {
		this.ganttConfigInfo = ganttConfigInfo;
	}

	public HashMap<String, HashMap<String, SKDActionInfo>> getSkdActionInfo() {
		return skdActionInfo;
	}

	public void setSkdActionInfo(HashMap<String, HashMap<String, SKDActionInfo>> skdActionInfo) {
		// A null map is replaced by an empty one, so getSkdActionInfo never returns null.
		this.skdActionInfo = skdActionInfo == null ? new HashMap<String, HashMap<String, SKDActionInfo>>() : skdActionInfo;
	}

	public void setSkdActionUidInfo(HashMap<Integer, SKDActionInfo> skdActionUidInfo) {
		this.skdActionUidInfo = skdActionUidInfo;
	}

	/** A duration in hours. */
	public double IlvDurationToDouble(IlvDuration duration) {
		// 90 minutes is 5,400,000 ms, which gives 1.5 hours.
		return duration.getMillis() / 3600000.0;
	}

	/** The constraint type as the edit constraint dialog counts them: 1 FS, 2 FF, 3 SS, 4 SF. */
	public Integer getConstraintTypeInt(IlvConstraintType type) {
		// Compared by identity; END_START, null and any other type all give 1.
		if (type == IlvConstraintType.END_END)
			return Integer.valueOf(2);
		if (type == IlvConstraintType.START_START)
			return Integer.valueOf(3);
		if (type == IlvConstraintType.START_END)
			return Integer.valueOf(4);
		return Integer.valueOf(1);
	}

	/** The first indicator of the sheet that is a plain fixed time indicator (the start time's), or null. */
	public IlvFixedTimeIndicator getFixedTimeIndicatorFromGSheet(IlvGanttSheet sheet) {
		for (IlvFixedTimeIndicator indicator : sheet.getTimeIndicators())
			if (indicator.getClass() == IlvFixedTimeIndicator.class)
				return indicator;
		return null;
	}

	public boolean canShowCurrentTimeIndicatorOnDrag() {
		return "true".equalsIgnoreCase(getViewerProperty("timeindicator.ondrag", "false"));
	}

	/** The name of the application whose page holds the viewer: the target of its events. */
	public String getAppName() {
		return getViewerProperty("appname", "scheduler");
	}

	public void refreshActivityTable() {
		// Repaints only when the viewer and its current view both exist; otherwise nothing
		// happens.
		if (applet != null && applet.getViewer() != null && applet.getViewer().getCurrentView() != null)
			applet.getViewer().getCurrentView().getSecondaryComponent().repaint();
	}

	/**
	 * Sends an event to the page as its forms do: a post of the page's UI session, the event, its
	 * target and the values to the page's address. Answers whether the page took it.
	 */
	public boolean sendEvent(String event, String targetId, Hashtable<String, String> values) {
		try {
			// Kept in insertion order so the fixed fields go first; putAll then lets the table
			// override any of them, event and targetid included.
			Map<String, String> params = new java.util.LinkedHashMap<String, String>();
			params.put("uisessionid", applet.getParameter("uisessionid"));
			params.put("event", event);
			params.put("targetid", targetId);
			params.put("value", "");
			// A null table throws here and comes back as false through the catch below.
			params.putAll(values);
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (body.length() > 0)
					body.append('&');
				// getParameter may give null for the session; it is sent as an empty value.
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
			// Resolved against the page's address: a page at .../ui/page.jsp posts to
			// .../ui/maximo.jsp.
			HttpURLConnection connection = (HttpURLConnection) new URL(applet.getDocumentBase(), "maximo.jsp").openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The body is written and the stream closed before getResponseCode, which completes
			// the request.
			try (OutputStream os = connection.getOutputStream()) {
				os.write(body.toString().getBytes("UTF-8"));
			}
			int code = connection.getResponseCode();
			// getInputStream throws for an error status such as 500, so that case also ends as
			// false through the catch.
			connection.getInputStream().close();
			return code == 200;
		} catch (Exception e) {
			logMessage("The event " + event + " was not sent.", e);
			return false;
		}
	}
}
