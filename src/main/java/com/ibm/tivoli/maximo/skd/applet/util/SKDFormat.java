package com.ibm.tivoli.maximo.skd.applet.util;

import com.ibm.tivoli.maximo.skd.model.SKDUserLocaleData;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates, numbers, durations and yes or no values as the signed-in user writes and reads them: the
 * patterns and words come with the user's locale data from the server.
 */
public class SKDFormat {

	private SKDUserLocaleData localeData;

	public SKDFormat(SKDUserLocaleData localeData) {
		this.localeData = localeData;
	}

	public String getDatePattern() {
		return localeData.getDatePattern();
	}

	public String getTimePattern() {
		return localeData.getDisplayTimePattern();
	}

	private static SimpleDateFormat format(String pattern, Locale locale, TimeZone timezone) {
		// A new format is made on each call, since SimpleDateFormat keeps state while parsing and
		// the zone changes from call to call.
		SimpleDateFormat f = new SimpleDateFormat(pattern, locale);
		f.setTimeZone(timezone);
		// Strict parsing: a day 31 in February is refused instead of rolling into March.
		f.setLenient(false);
		return f;
	}

	/** The date and time in the display pattern. */
	public String dateTimeToDisplayString(Date date, Locale locale, TimeZone timezone) {
		if (date == null)
			return "";
		return format(localeData.getDisplayDateTimePattern(), locale, timezone).format(date);
	}

	/** The date and time in the pattern the user types them in. */
	public String dateTimeToString(Date date, Locale locale, TimeZone timezone) {
		if (date == null)
			return "";
		return format(localeData.getParseDateTimePattern(), locale, timezone).format(date);
	}

	private static Date parse(String value, String pattern, Locale locale, TimeZone timezone) throws SKDAppletException {
		ParsePosition pos = new ParsePosition(0);
		Date d = format(pattern, locale, timezone).parse(value.trim(), pos);
		// All of the trimmed text must be consumed, so a valid date followed by extra characters
		// is refused.
		if (d == null || pos.getIndex() != value.trim().length())
			throw new SKDAppletException(value + " is not a value of the pattern " + pattern + ".");
		return d;
	}

	public Date stringToDate(String value, Locale locale, TimeZone timezone) throws SKDAppletException {
		return parse(value, localeData.getDatePattern(), locale, timezone);
	}

	/** A date and time in the typed pattern, or else a date alone at its start. */
	public Date stringToDateTime(String value, Locale locale, TimeZone timezone) throws SKDAppletException {
		try {
			// The date-time pattern is tried first. A date alone then parses to the start of its
			// day in the given zone.
			return parse(value, localeData.getParseDateTimePattern(), locale, timezone);
		} catch (SKDAppletException e) {
			return parse(value, localeData.getDatePattern(), locale, timezone);
		}
	}

	public Date stringToTime(String value, Locale locale, TimeZone timezone) throws SKDAppletException {
		return parse(value, localeData.getParseTimePattern(), locale, timezone);
	}

	/** A number in the locale's digits, grouping and decimal separator. */
	public Double stringToDouble(String value, Locale locale) throws SKDAppletException {
		try {
			ParsePosition pos = new ParsePosition(0);
			// Uses the locale's format: with a German locale, "1.234,5" is 1234.5.
			Number n = NumberFormat.getInstance(locale).parse(value.trim(), pos);
			// Trailing text such as "12abc" is refused rather than read as 12. The ParseException
			// is thrown here only so that one catch handles both cases.
			if (n == null || pos.getIndex() != value.trim().length())
				throw new ParseException(value, pos.getErrorIndex());
			return Double.valueOf(n.doubleValue());
		} catch (ParseException e) {
			throw new SKDAppletException(value + " is not a number.");
		}
	}

	/**
	 * Hours as hours and minutes, rounded to the minute: 1.5 is 1:30, 0.25 is 0:15 and -2.75 is
	 * -2:45.
	 */
	public String doubleToDuration(double hours) {
		// Rounding is done on the absolute value, so -2.75 and 2.75 give the same digits.
		long minutes = Math.round(Math.abs(hours) * 60);
		String text = (minutes / 60) + ":" + (minutes % 60 < 10 ? "0" : "") + (minutes % 60);
		// There is no sign for zero minutes, so -0.001 shows 0:00, not -0:00.
		return hours < 0 && minutes > 0 ? "-" + text : text;
	}

	/**
	 * A duration typed as hours and minutes (1:30) or as hours in the locale's decimals (1.5), in
	 * hours. Minutes must be below 60.
	 */
	public double durationToDouble(String value, Locale locale) throws SKDAppletException {
		String v = value.trim();
		// The sign is taken off first, so "-1:30" is -1.5, not -1 + 0.5.
		boolean negative = v.startsWith("-");
		if (negative)
			v = v.substring(1).trim();
		int colon = v.indexOf(':');
		double hours;
		if (colon < 0) {
			hours = stringToDouble(v, locale).doubleValue();
		} else {
			try {
				// An empty hours part means 0 hours: ":45" is 0.75.
				long h = colon == 0 ? 0 : Long.parseLong(v.substring(0, colon).trim());
				long m = Long.parseLong(v.substring(colon + 1).trim());
				// A minus sign inside a part is refused, so "1:-5" fails.
				if (h < 0 || m < 0 || m >= 60)
					throw new NumberFormatException();
				// For example, 1:30 gives 1 + 30/60 = 1.5.
				hours = h + m / 60.0;
			} catch (NumberFormatException e) {
				throw new SKDAppletException(value + " is not a duration.");
			}
		}
		return negative ? -hours : hours;
	}

	/** The user's word for yes or no. */
	public String booleanToString(boolean value, Locale locale) {
		return value ? localeData.getDisplayYes() : localeData.getDisplayNo();
	}

	/** "1" for the user's yes, "0" for the user's no, ignoring case. */
	public String convertToStoreYNValue(String value, Locale locale) throws SKDAppletException {
		String v = value.trim();
		// A missing yes or no word never matches.
		if (localeData.getDisplayYes() != null && v.equalsIgnoreCase(localeData.getDisplayYes()))
			return "1";
		if (localeData.getDisplayNo() != null && v.equalsIgnoreCase(localeData.getDisplayNo()))
			return "0";
		throw new SKDAppletException(value + " is neither " + localeData.getDisplayYes() + " nor " + localeData.getDisplayNo() + ".");
	}

	/** The start of the date's day, in the default time zone. */
	public static Date getDateOnly(Date date) {
		// Uses the default time zone, not the user's, so this day start can differ from the
		// user's.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}
}
