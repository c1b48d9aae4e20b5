/*
 * Static helpers for KPI values, dates and query text, each working on its arguments alone with no
 * shared state. Number helpers parse and print values with the user's locale symbols and at most
 * two fraction digits, and they treat zero-like text as plain 0. Status and trend helpers compare
 * a KPI value against thresholds or its last value. Date helpers build report windows and count
 * days between dates, and validateCustomRange uses getDaysBetween to reject custom ranges that are
 * too short.
 */
package psdi.app.kpi;

import java.rmi.RemoteException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXMath;

/**
 * KPI Utility Class
 */
public class KPIUtil {
	
	static double formatDouble(String sNumber, Locale userLocale) throws Exception {
		if (sNumber == null) {
			sNumber = "0";
		}
		if (sNumber.trim().equals("")) {
			sNumber = "0";
		}
		// Text made only of zeros, separators and minus signs returns 0 without parsing, checked
		// against the default locale's symbols. For example, "-0.00" gives 0.
		if (!isZero(sNumber)) {
			try {			
				DecimalFormat fmt = new DecimalFormat();
				fmt.setDecimalFormatSymbols(new DecimalFormatSymbols(userLocale));
				fmt.setGroupingSize(0);
				fmt.setMaximumFractionDigits(2); 
				Number n = fmt.parse(sNumber);
				return n.doubleValue();  
			}
			catch(Exception e) {
				// A string that cannot be parsed yields 0 rather than an error.
				return 0;
			}
		}
		return 0;
	}
	
	/**
	 * format double to string by checking the locale
	 */
	public static String formatDouble(double dNumber, Locale userLocale) {
		DecimalFormat nf = new DecimalFormat();
		nf.setGroupingSize(0);
		nf.setMaximumFractionDigits(2);
		DecimalFormatSymbols dfs =  new DecimalFormatSymbols(userLocale);
		nf.setDecimalFormatSymbols(dfs);
		char separator = dfs.getDecimalSeparator();
		// At most two fraction digits are kept, so 3.456 prints as 3.46 when the locale uses a
		// dot.
		String sNumber = nf.format(dNumber);

		if (!isZero(sNumber)) {
			if(sNumber.indexOf(separator) != -1) {
				if(sNumber.endsWith(separator+"0"))
					sNumber = sNumber.substring(0, sNumber.indexOf(separator));
				else if (sNumber.endsWith("0"))
					sNumber = sNumber.substring(0, sNumber.indexOf("0"));
			}
		}
		else {
			return "0";
		}
		return sNumber;
	}
	
	/**
	 * Check if the string is zero
	 */

	static boolean isZero(String s) {
		// Empty text returns true because the loop never runs.
		DecimalFormatSymbols symb =  new DecimalFormatSymbols(Locale.getDefault());
		for (int i = 0; i < s.length(); i++) {
			//if the character is not a decimal separator, grouping separator, 0 or minus sign return false
			if (s.charAt(i) != symb.getDecimalSeparator() 
					&& s.charAt(i) != symb.getGroupingSeparator() 
					&& s.charAt(i) != '0'
					&& s.charAt(i) != symb.getMinusSign())
				return false;
		}
		return true;
	}
	
	static double getVariance(double kpivalue, double target) {
		// For example, a value of 12 against a target of 10 gives a variance of 2.
		return MXMath.subtract(kpivalue, target);
	}


	static String getTrend(double kpivalue, double lastvalue, String lastValue) {
		// An empty previous-value string means there is no earlier reading, so the trend is
		// "nochange". A null string would throw here.
		if(lastValue.equals(""))
			return "nochange";
			
		if (kpivalue != lastvalue) {
			if (kpivalue < lastvalue)
				return "down";
			else if (kpivalue > lastvalue)
				return "up";
			else
				return "NA";
		}		
		return "nochange";
	}

	static String getStatus(double kpivalue,
			double cautionmin, double cautionmax) {
		// When cautionmax is below cautionmin, higher values are better. With min 50 and max 20, a
		// value of 10 is warning, 30 is caution and 60 is good. Both bounds are inclusive.
		if (cautionmax < cautionmin){
			if (kpivalue <= cautionmax)
				return "warning";
			else if (kpivalue <= cautionmin)
				return "caution";
			else 
				return "good";
		}
		else {
			// Otherwise lower values are better. With min 20 and max 50, a value of 10 is good, 30
			// is caution and 60 is warning.
			if (kpivalue <= cautionmin)
				return "good";
			else if (kpivalue <= cautionmax)
				return "caution";
			else
				return "warning";
		}		
	}
	
	/**
	 * @param range
	 * 
	 * @return date
	 */
	public static Date calendarEndDate(String range, Date startDate, Date endDate) {
		Calendar startCal = Calendar.getInstance();
		Calendar endCal  = Calendar.getInstance();
		startCal.setTime(startDate);
		if(endDate != null)
			endCal.setTime(endDate);
		// WEEK steps back 6 days so the window covers 7 days including startDate. An unrecognised
		// range leaves startDate unchanged. The result depends only on startDate and range.
		if (range.equals("WEEK"))
			startCal.add(Calendar.DATE, -6);
		else if (range.equals("2WEEKS"))
			startCal.add(Calendar.DATE, -13);
		else if (range.equals("MONTH"))
			startCal.add(Calendar.MONTH, -1);
		else if (range.equals("3MONTHS"))
			startCal.add(Calendar.MONTH, -3);
		else if (range.equals("6MONTHS"))
			startCal.add(Calendar.MONTH, -6);
		else if (range.equals("YEAR"))
			startCal.add(Calendar.YEAR, -1);
		else if (range.equals("2YEARS"))
			startCal.add(Calendar.YEAR, -2);
		else if(range.equals("5YEARS"))
			startCal.add(Calendar.YEAR, -5);
		return startCal.getTime();
	}

	public static Date makeDateFromDBDate(Date d)
	{
		// A null input gives null. Otherwise the result is a new Date for the same instant.
		if(d == null)
			return null;
		Calendar cal;
		cal = Calendar.getInstance();
		cal.setTime(d);
		return cal.getTime();
	}
	
	/**
	 * counts remaining days from startdate to enddate
	 * @param d1 as startdate
	 * @param d2 as enddate
	 * @return
	 */
	static int getDaysBetween(Date d1, Date d2){
	    Calendar startDate = Calendar.getInstance();
	    startDate.setTime(d1);
	    Calendar endDate = Calendar.getInstance();
	    endDate.setTime(d2);
	    // Swapping makes the count independent of argument order, so the result is never negative.
	    if (startDate.after(endDate)){
	      Calendar swap = startDate;
	      startDate = endDate;
	      endDate = swap;
	    }
	    // For example, a start on day 364 of a 365-day year and an end on day 2 of the next year
	    // give 2 - 364 = -362. The loop then adds 365, for 3 days.
	    int days = endDate.get(Calendar.DAY_OF_YEAR) - startDate.get(Calendar.DAY_OF_YEAR);  
	    int y2 = endDate.get(Calendar.YEAR);
	    if (startDate.get(Calendar.YEAR) != y2){
	        startDate = (Calendar) startDate.clone();
	        do
	        {
	            days += startDate.getActualMaximum(Calendar.DAY_OF_YEAR);
	            startDate.add(Calendar.YEAR, 1);
	        } while (startDate.get(Calendar.YEAR) != y2);
	    }
	    return days;
	}

	/**
	 * validates the custom range entered by user
	 * @param startDate
	 * @param endDate
	 * @param customRange
	 * @throws MXException
	 * @throws RemoteException
	 */
	public static void validateCustomRange(Date startDate, Date endDate, String customRange) throws MXException, RemoteException
	{
		int dateDiff = getDaysBetween(startDate, endDate);
		// Unit names match case-insensitively. A unit that is none of these four passes without
		// checks.
		if(customRange.equalsIgnoreCase("DAYS")) {
			if(dateDiff < 2)
				throw new MXApplicationException("kpi", "atleast2days");
		}
		else if(customRange.equalsIgnoreCase("WEEKS")) {
			if(dateDiff < 14)
				throw new MXApplicationException("kpi", "atleast2weeks");
		}
		else if(customRange.equalsIgnoreCase("MONTHS")) {
			// Two months are taken as at least 61 days, and two years as at least 730 days.
			if(dateDiff < 61)
				throw new MXApplicationException("kpi", "atleast2months");
		}
		else if(customRange.equalsIgnoreCase("YEARS")) {
			if(dateDiff < 730)
				throw new MXApplicationException("kpi", "atleast2years");
		}
	
	}

	/**
	 * Retrieves the unique id of the KPI with the given name, or -1 if none exists
	 * @param kpiName
	 * @return
	 * @throws MXException
	 * @throws RemoteException
	 */
	public static long getKPIUniqueId(String kpiName, UserInfo ui) throws MXException, RemoteException
	{
		KPISetRemote kpiSet = (KPISetRemote) MXServer.getMXServer().getMboSet("KPIMAIN", ui);
		// The QBE filter narrows the set by name, and reset requeries it. The first match supplies
		// the id.
		kpiSet.setQbe("kpiname", kpiName);
		kpiSet.reset();
		if(!kpiSet.isEmpty())
			return kpiSet.getMbo(0).getUniqueIDValue();
		else
			return -1L;
	}
	
    /**
     * Replace single quotes by two single quotes
     * @param oldString - old String
     * @return new String from old string by replacing each single quote with two single quotes
     */
    public static String replaceSingleQuotes(String oldString)
    {
        // Doubling each quote lets the name sit inside a quoted SQL literal. For example, it's
        // becomes it''s.
        String newString = "";
        for(int i = 0; i < oldString.length(); i++)
        {
            char c = oldString.charAt(i);
            if(c == '\'')
                newString = newString + "''";
            else
                newString = newString + c;
        }

        return newString;
    }
	
	/**
	 * Replaces a substring of the string.
	 */
	public static String replaceString(String str, String pattern, String replacement) {
		int i = -1;
		int j = 0;
		
		// If any argument is null, str is returned unchanged.
		if(str != null && replacement != null && pattern != null) {
			while((i = str.indexOf(pattern, j)) >= 0) {
				str = str.substring(0, i) + replacement + str.substring(i + pattern.length());
				// The search resumes after the inserted replacement, so a replacement that
				// contains the pattern is not matched again. For example, replacing "a" with "aa"
				// in "aba" gives "aabaa".
				j = i + replacement.length();
			}
		}
		return str;
	}



}
