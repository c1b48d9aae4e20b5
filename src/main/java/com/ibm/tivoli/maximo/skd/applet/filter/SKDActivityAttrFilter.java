/*
 * Decides which Gantt activities stay visible, in one of two modes. In regex mode, set by the
 * constructors or setRegex, an activity passes when a compiled pattern matches its name. In
 * query-by-example mode, set by setQbeFilter, each attribute maps to a QbeExpression. That
 * expression parses an optional leading operator, converts operand and property value according to
 * the property's configured data type, compares them, and lets the operator judge the result.
 * setQbeFilter also captures the user's locale, time zone and formatter for those conversions, and
 * expression results are combined with AND, or OR after setOperatorOr.
 */
package com.ibm.tivoli.maximo.skd.applet.filter;

import com.ibm.tivoli.maximo.skd.applet.util.SKDAppletException;
import com.ibm.tivoli.maximo.skd.applet.util.SKDFormat;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.model.IGanttConfigInfo;
import com.ibm.tivoli.maximo.skd.model.IMXActivityPropertyInfo;
import com.ibm.tivoli.maximo.skd.model.MXActivity;

import ilog.views.gantt.IlvActivity;
import ilog.views.util.filter.IlvAbstractFilter;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class SKDActivityAttrFilter extends IlvAbstractFilter<IlvActivity>{
    /**
     * The pattern source and its compiled form, which setRegex updates together.
     */
    String regex;
    Pattern pattern;     
	String filterattr = "NAME";
	/**
	 * When true, the pattern may occur anywhere in the name (find); when false, it must match the
	 * whole name.
	 */
	boolean usefind=true;
	boolean casesensitive = false;
	/**
	 * Selects regex mode; setQbeFilter turns it off and setRegex turns it back on.
	 */
	boolean filterbyregex = true;

	/**
	 * Keyed by upper-cased attribute name, so each attribute has at most one expression. It stays
	 * null until resetQbe or setQbeFilter runs, and setQbe, getQbe, hasQbe and getQbe() all need
	 * that first.
	 */
	protected Map<String,QbeExpression> expressions;
	protected boolean useExactMatch = false;
	protected boolean useCaseSensitivity = false;
	
	protected java.util.Locale locale;		
	protected TimeZone timezone; 
	private boolean isOperatorAnd = true;
	private IGanttConfigInfo ganttConfigInfo = null;
	private SKDUtility skdu = null;
	private SKDFormat skdf = null;

	/**
	 * An empty pattern on the name, which accepts every activity (see setRegex).
	 */
	public SKDActivityAttrFilter() {
		this("", "NAME");
	}

	public SKDActivityAttrFilter(String regex)
		throws PatternSyntaxException {
		this.filterattr = "NAME";
		setRegex(regex);
	}
	public SKDActivityAttrFilter(String regex,String filterAttr)
	throws PatternSyntaxException {
		this.filterattr = filterAttr;
		setRegex(regex);
	}

	/**
	 * Case-insensitive Unicode matching applies unless casesensitive is set. The flag is read only
	 * when a pattern is compiled, so a change takes effect on the next setRegex.
	 */
	int getRegexOptions() {
		int Options = 0;
		if (!casesensitive)
			Options |= Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
		return Options;
	}

	public void setRegex(String regex)
		throws PatternSyntaxException {
		this.filterbyregex = true;
		// With find, the empty pattern matches every name; with whole-name matching, ".*" plays
		// that role.
		if (regex == null || regex.equals(""))  {		//empty expression
			if (usefind)
				this.regex = "";
			else 
				this.regex = ".*";
		}
		else {
			if (usefind) {
				this.regex = regex;
			}
			else {
				this.regex = regex;
			}
		}
		// An invalid pattern throws PatternSyntaxException here, so the compiled pattern keeps its
		// old value and listeners are not told.
		pattern = Pattern.compile(this.regex, getRegexOptions());
		fireFilterChanged();
	}

	public String getRegex() {
		return regex;
	}

	public boolean evaluate(IlvActivity activity) {
		// An activity whose ID is ROOT, in any case, passes in both modes.
		if (activity.getID().equalsIgnoreCase("ROOT"))
			return true;
		if (filterbyregex) {
			String attributeValue = activity.getName();
			// An activity without a name fails in regex mode.
			if (attributeValue == null)
				return false;
			if (usefind) {
				return pattern.matcher(attributeValue).find();
			}
			else {
				return pattern.matcher(attributeValue).matches();
			}
		}
		else {
			boolean satify = true;
			// Any exception from parsing or comparing, such as an unparsable number, makes the
			// activity fail instead of propagating.
			try {
				satify = satisfy(activity);
			} catch (Exception e) {
				satify = false;
			}
			return satify;
		}
	}
	
	public void setQbeFilter(HashMap<String,String> qbeattrs) {
		filterbyregex = false;
		// Clears earlier expressions so that only the given map applies.
		resetQbe();
		skdu = SKDUtility.getSKDUtility();
		ganttConfigInfo = skdu.getApplet().getViewer().getAppletModel().getMXGanttModel().getGanttConfigInfo();
		locale = skdu.getApplet().getSKDUserLocaleData().getUserLocale();
		// The locale, time zone and formatter are captured once here and used by every
		// QbeExpression when it converts values.
		String timezoneid = skdu.getApplet().getSKDUserLocaleData().getUserTimeZoneId();
		// The user's zone is looked up by its ID, so its own offsets are used.
		timezone = TimeZone.getTimeZone(timezoneid);
		skdf = new SKDFormat(skdu.getApplet().getSKDUserLocaleData());
		Iterator<String> i = qbeattrs.keySet().iterator();
		while (i.hasNext()) {
			String skdpropname = i.next();
			String skdpropqbe = qbeattrs.get(skdpropname);
			// Each pair goes through setQbe, so empty values are dropped and keys are upper-cased.
			setQbe(skdpropname, skdpropqbe);
		}
		fireFilterChanged();		
		// After listeners are told, the sort-and-filter model's cache is rebuilt.
		skdu.getApplet().getSortAndFilterGanttModel().reInitCache();
	}
	
	public void resetQbe() {
		expressions = new HashMap<String, QbeExpression>();
	}

	/**
	 * A null or empty expression removes the attribute's entry. A new expression replaces the old
	 * one and is parsed afresh on first use.
	 */
	public void setQbe(String attrName, String expr) {
		attrName = attrName.toUpperCase();
		if (expr == null || expr.equals("")) {
			expressions.remove(attrName);
		} else {
			expressions.put(attrName, new QbeExpression(attrName, expr));
		}
	}

	public String getQbe(String attrName) {
		attrName = attrName.toUpperCase();
		QbeExpression qe = expressions.get(attrName);
		if (qe==null) return null;
		return qe.expression;
	}

	public boolean hasQbe() {
		return !expressions.isEmpty();
	}

	/**
	 * With AND, the first failing expression returns false; with OR, the first passing one returns
	 * true. With no expressions, AND yields true and OR false. Test order follows HashMap
	 * iteration and is unspecified.
	 */
	public boolean satisfy(IlvActivity activity) throws SKDAppletException, RemoteException {
		Iterator<QbeExpression> i = expressions.values().iterator();
		while (i.hasNext()) {
			QbeExpression qe = i.next();
			boolean satisfy = qe.satisfy(activity);
			if (isOperatorAnd && !satisfy)
				return false;
			else if (!isOperatorAnd && satisfy)
				return true;
		}
		if (isOperatorAnd)
			return true;
		return false;
	}

	public void setQbeExactMatch(boolean state) {
		useExactMatch = state;
	}

	public void setQbeCaseSensitive(boolean state) {
		useCaseSensitivity = state;
	}
	
	/**
	 * Holds one attribute's condition. Its operator and operand are parsed on the first satisfy
	 * call and kept afterwards.
	 */
	class QbeExpression {

		String attribute;
		String expression;
		private Operator operator = null;
		private String operand = null;
		public QbeExpression(String attrName,String expr) {
			attribute = attrName;
			expression = expr;
		}
		public boolean satisfy(IlvActivity activity) throws SKDAppletException, RemoteException {
			if (operator == null)
				parseExpression();
			String propertyname = attribute;
			// The three upper-cased built-in names are mapped back to their property names; any
			// other attribute is looked up as given, in upper case.
			if (attribute.equals("NAME"))
				propertyname = "name";
			else if (attribute.equals("STARTTIME"))
				propertyname = "startTime";
			else if (attribute.equals("ENDTIME"))
				propertyname = "endTime";
			IMXActivityPropertyInfo actproptinfo =  ganttConfigInfo.getActivityPropertyInfo(propertyname);
			// An attribute the configuration does not know never matches.
			if (actproptinfo == null)
				return false;
			Object proptValue = ((MXActivity)activity).getProperty(propertyname);
			// Internal properties not stored on the activity fall back to its name, start time or
			// end time.
			if (actproptinfo != null && actproptinfo.isInternal() && proptValue == null) {
				if (attribute.equals("NAME"))
					proptValue = activity.getName();
				else if (attribute.equals("STARTTIME"))
					proptValue = activity.getStartTime();
				else if (attribute.equals("ENDTIME"))
					proptValue = activity.getEndTime();
			}
			// Missing or empty values never match, whatever the operator.
			if (proptValue == null || proptValue.equals(""))
				return false;
			Comparable operandValue;
			Object datepropValue=null, datetimepropValue=null, timepropValue=null, doublepropValue=null, durationrpropValue=null, intpropValue=null, longpropValue=null, floatpropValue;
			int result=0, k=0, valuecount=1;
			boolean singlevalue=true;
			// Holds up to 16 listed values. A longer list throws ArrayIndexOutOfBoundsException,
			// which evaluate reports as no match.
			String[] operands = {"","","","","","","","","","","","","","","",""};
			// a comma separated operand is a list of values
			if (operand != null && operand.indexOf(',') != -1) {
				// Example: operand "A, B" gives operands "A" and "B", valuecount 3 and singlevalue
				// false. Any leading equals-operator text on a value is stripped.
				StringTokenizer stk = new StringTokenizer(operand, ",");
				while(stk.hasMoreElements()) {
					String tempoperand = stk.nextToken();
					operands[valuecount-1] = tempoperand.trim();
					if (operands[valuecount-1].startsWith(Operator.EQUALS.getText())) {
						operands[valuecount-1] = operands[valuecount-1].substring(Operator.EQUALS.getText().length()).trim();
					}
					valuecount++;
				}
				singlevalue = false;
			} else {
				operands[valuecount-1] = operand;
			}
			// The case number is the property's configured data type and chooses how both sides
			// are converted. compareTo puts the operand first, so a positive result means the
			// operand is larger.
			switch (actproptinfo.getDataType()) {
			case 0:
			case 1:
			case 2:
			case 13: // compared as text
				if (singlevalue) {
					Comparable operandValue1 = operand;
					if (!useCaseSensitivity) {
						proptValue = ((String) proptValue).toUpperCase();
						operandValue1 = ((String) operandValue1).toUpperCase();
					}
					// With no operator, and exact matching off or overridden by
					// ignoreQbeExactMatchSet, "pump" is wrapped as "%PUMP%" (when
					// case-insensitive) and passed to Matches.doesMatch. A match gives 0,
					// otherwise -1.
					if (operator == Operator.DEFAULT && (!useExactMatch || ignoreQbeExactMatchSet ))
					{ //like only with % and exact matches with =
						if (!operandValue1.toString().contains("%"))
							operandValue1 = "%"+operandValue1+"%";
						if (Matches.doesMatch((String)operandValue1, (String)proptValue))
							result = 0;
						else
							result = -1;
					}
					else
						result = operandValue1.compareTo(proptValue);
				} else {
					// Listed text values are compared one by one and the loop stops at the first
					// equal one. The operator then judges that 0, or the last comparison's result.
					do {
						operandValue = operands[k];
						if (!useCaseSensitivity) {
							proptValue = ((String) proptValue).toUpperCase();
							operandValue = ((String) operandValue).toUpperCase();
						}
						result = operandValue.compareTo(proptValue);
					} while (result!=0 && k++ < (valuecount-1));
					return operator.compareResult(result);
				}
				break;
			case 3: // date
				// Both sides are parsed with the user's locale and time zone, then reduced by
				// SKDFormat.getDateOnly before comparing.
				operandValue = SKDFormat.getDateOnly(skdf.stringToDate(operand, locale, timezone));
				datepropValue = SKDFormat.getDateOnly(skdf.stringToDate(((String) proptValue), locale, timezone));
				result = operandValue.compareTo(datepropValue);
				break;
			case 4: // date and time
				operandValue = (Comparable) skdf.stringToDateTime(operand, locale, timezone);				
				if (attribute.equals("STARTTIME") || attribute.equals("ENDTIME")) //start and end time are already dates, compared directly
					result = operandValue.compareTo(proptValue);
				else {
					datetimepropValue = (Comparable) skdf.stringToDateTime(((String) proptValue), locale, timezone);
					result = operandValue.compareTo(datetimepropValue);
				}
				break;
			case 5: // time
				operandValue = (Comparable) skdf.stringToTime(operand, locale, timezone);
				timepropValue = (Comparable) skdf.stringToTime(((String) proptValue), locale, timezone);
				result = operandValue.compareTo(timepropValue);
				break;
			case 7: // integer
				if (singlevalue) {
					// Only the text, integer and long types use listed values; every other type
					// parses the whole operand as one value.
					operandValue = Integer.valueOf(operand);
					intpropValue = Integer.valueOf((String) proptValue);
					result = operandValue.compareTo(intpropValue);
				} else {
					do {
						operandValue = Integer.valueOf(operands[k]);
						intpropValue = Integer.valueOf((String) proptValue);
						result = operandValue.compareTo(intpropValue);
					} while (result!=0 && ++k < (valuecount-1));
					return operator.compareResult(result);
				}
				break;
			case 6: // long
				if (singlevalue) {
					operandValue = Long.valueOf(operand);
					longpropValue = Long.valueOf((String) proptValue);
					result = operandValue.compareTo(longpropValue);
				} else {
					do {
						operandValue = Long.valueOf(operands[k]);
						longpropValue = Long.valueOf((String) proptValue);
						result = operandValue.compareTo(longpropValue);
					} while (result!=0 && ++k < (valuecount-1));
					return operator.compareResult(result);
				}
				break;
			case 8: // float
				// Float.valueOf ignores the user's locale, unlike the decimal types below, which
				// go through stringToDouble.
				operandValue = Float.valueOf(operand);
				floatpropValue = Float.valueOf((String) proptValue);
				result = operandValue.compareTo(floatpropValue);
				break;
			case 9:
			case 11: // locale formatted decimal
				doublepropValue = skdf.stringToDouble(((String) proptValue), locale);
				operandValue = skdf.stringToDouble(operand, locale);
				result = operandValue.compareTo(doublepropValue);
				break;
			case 10: // duration
				operandValue = new Double(skdf.durationToDouble(operand, locale));
				durationrpropValue = new Double(skdf.durationToDouble(((String) proptValue), locale));
				result = operandValue.compareTo(durationrpropValue);
				break;
			case 12: // yes or no
				// Both sides become "1" or "0". True/yes and false/no, in any case, map directly;
				// other words go through skdf.convertToStoreYNValue with the user's locale.
				String ynValue = getBooleanString(operand, locale);
				operandValue = Integer.valueOf(ynValue);
				String ynpropValue = getBooleanString(((String) proptValue), locale);
				result = operandValue.compareTo(Integer.valueOf(ynpropValue));
				break;
			// Unknown data types leave result at 0, which the operator sees as equal.
			default:
					break;
			} //end of switch
				
			return operator.compareResult(result);
		}
		
	    private String getBooleanString(String qbeValue, Locale locale) throws SKDAppletException
	    {
	        String boolValue = null;
	        if (qbeValue.equalsIgnoreCase("true") || qbeValue.equalsIgnoreCase("yes")) 
	            boolValue = "1";
	        else if (qbeValue.equalsIgnoreCase("false") || qbeValue.equalsIgnoreCase("no")) 
	            boolValue = "0";
	        else
	            boolValue = skdf.convertToStoreYNValue(qbeValue, locale);

	        return boolValue;
	    }

		/**
		 * Operators are tried in this fixed order, and the first whose text begins the trimmed
		 * expression wins. When none does, the whole trimmed expression becomes the operand of
		 * DEFAULT.
		 */
		private void parseExpression() {
			if (parseAs(Operator.EQUALS))
				return;
			if (parseAs(Operator.NOTEQUALS))
				return;
			if (parseAs(Operator.GREATEROREQUALS))
				return;
			if (parseAs(Operator.LESSOREQUALS))
				return;
			if (parseAs(Operator.GREATERTHAN))
				return;
			if (parseAs(Operator.LESSTHAN))
				return;
			operator = Operator.DEFAULT;
			operand = expression.trim();
		}

		private boolean parseAs(Operator oper) {
			String temp = expression.trim();
			if (temp.startsWith(oper.getText())) {
				operator = oper;
				// The operand is the rest of the expression after the operator text, trimmed.
				operand = temp.substring(oper.getText().length()).trim();
				return true;
			}
			return false;
		}

	}

	public void setOperatorOr() {
		isOperatorAnd = false;
	}
	
	public boolean isUsingQbeExactMatch() {
		return useExactMatch;
	}

	/**
	 * Returns attribute and expression pairs in HashMap order, or null when there are none.
	 */
	public String[][] getQbe() {
		if (expressions.isEmpty())
			return null;
		String[][] retArray = new String[expressions.size()][2];
		Iterator<String> i = expressions.keySet().iterator();
		int x=0;
		while (i.hasNext()) {
			String key = i.next();
			retArray[x][0] = key;
			retArray[x][1] = getQbe(key);
			x++;
		}
		return retArray;
	}
	
	/**
	 * When true, unprefixed text expressions use wildcard matching even if exact matching is on.
	 */
	boolean ignoreQbeExactMatchSet=false;
	public void ignoreQbeExactMatchSet(boolean flag) {
		ignoreQbeExactMatchSet = flag;
	}
	public boolean isIgnoreQbeExactMatchSet() {
		return ignoreQbeExactMatchSet;
	}

	/**
	 * setQbeFilter replaces this value with the one from the applet model.
	 */
	public void setGanttConfigInfo(IGanttConfigInfo ganttConfigInfo) {
		this.ganttConfigInfo = ganttConfigInfo;
	}
	

}
