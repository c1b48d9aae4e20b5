/*
 * Carries the user's locale, the server and user time-zone ids, the scheduler message map, several
 * date and time patterns, the yes/no display text and the bidirectional-text settings that the
 * viewer works with. It is a serializable bean with no logic. Each field stays null or false until
 * its setter runs, and each getter returns the stored value or reference unchanged.
 */
package com.ibm.tivoli.maximo.skd.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;

/**
 * The user's locale, time zones, formats and scheduler messages that the viewer works with.
 */
public class SKDUserLocaleData implements Serializable
{
	private Locale userLocale = null;
	/**
	 * The time zones are stored as id strings rather than TimeZone objects. Both the server id and
	 * the user id are kept so a caller can convert between the two.
	 */
	private String serverTimeZoneId = null;
	private String userTimeZoneId = null;
	/**
	 * Messages are keyed by string. The map is null until setMessageMap runs, so lookups must
	 * allow for null, and later changes the caller makes to the map show through here.
	 */
	private HashMap<String, SKDMessage> messageMap = null;
	/**
	 * Display and parse patterns are separate fields and may hold different text. Nothing here
	 * checks a pattern, so a malformed one fails only where it is applied.
	 */
	private String displayTimePattern = null;
	private String parseTimePattern = null;
	private String datePattern = null;
	/**
	 * The date-time patterns are also split into parse and display, and setting one does not touch
	 * the other.
	 */
	private String parseDateTimePattern = null;
	private String displayDateTimePattern = null;
	/**
	 * These hold the text shown for yes and no values; they stay null until set.
	 */
	private String displayYes = null;
	private String displayNo = null;
	/**
	 * Both flags default to false, meaning no bidirectional handling and no mirrored layout unless
	 * they are set.
	 */
	private boolean BIDIEnabled = false;
	private boolean GUIMirrored = false;
	/**
	 * Stays null until setInstanceTextDirection runs.
	 */
	private String instanceTextDirection = null;

	public void setUserLocale(Locale userLocale)
	{
		this.userLocale = userLocale;
	}

	public void setServerTimeZoneId(String serverTimeZoneId)
	{
		this.serverTimeZoneId = serverTimeZoneId;
	}

	public void setUserTimeZoneId(String userTimeZoneId)
	{
		this.userTimeZoneId = userTimeZoneId;
	}

	public void setMessageMap(HashMap<String, SKDMessage> messageMap)
	{
		this.messageMap = messageMap;
	}

	public void setDisplayTimePattern(String displayTimePattern)
	{
		this.displayTimePattern = displayTimePattern;
	}

	public void setParseTimePattern(String parseTimePattern)
	{
		this.parseTimePattern = parseTimePattern;
	}

	public void setDatePattern(String datePattern)
	{
		this.datePattern = datePattern;
	}

	public void setParseDateTimePattern(String parseDateTimePattern)
	{
		this.parseDateTimePattern = parseDateTimePattern;
	}

	public void setDisplayDateTimePattern(String displayDateTimePattern)
	{
		this.displayDateTimePattern = displayDateTimePattern;
	}

	public void setDisplayYes(String displayYes)
	{
		this.displayYes = displayYes;
	}

	public void setDisplayNo(String displayNo)
	{
		this.displayNo = displayNo;
	}

	public void setBIDIEnabled(boolean BIDIEnabled)
	{
		this.BIDIEnabled = BIDIEnabled;
	}

	public void setGUIMirrored(boolean GUIMirrored)
	{
		this.GUIMirrored = GUIMirrored;
	}

	public void setInstanceTextDirection(String instanceTextDirection)
	{
		this.instanceTextDirection = instanceTextDirection;
	}

	public Locale getUserLocale()
	{
		return userLocale;
	}

	public String getServerTimeZoneId()
	{
		return serverTimeZoneId;
	}

	public String getUserTimeZoneId()
	{
		return userTimeZoneId;
	}

	public HashMap<String, SKDMessage> getMessageMap()
	{
		return messageMap;
	}

	public String getDisplayTimePattern()
	{
		return displayTimePattern;
	}

	public String getParseTimePattern()
	{
		return parseTimePattern;
	}

	public String getDatePattern()
	{
		return datePattern;
	}

	public String getParseDateTimePattern()
	{
		return parseDateTimePattern;
	}

	public String getDisplayDateTimePattern()
	{
		return displayDateTimePattern;
	}

	public String getDisplayYes()
	{
		return displayYes;
	}

	public String getDisplayNo()
	{
		return displayNo;
	}

	public boolean isBIDIEnabled()
	{
		return BIDIEnabled;
	}

	public boolean isGUIMirrored()
	{
		return GUIMirrored;
	}

	public String getInstanceTextDirection()
	{
		return instanceTextDirection;
	}
}
