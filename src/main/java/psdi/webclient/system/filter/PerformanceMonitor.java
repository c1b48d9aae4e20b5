/*
 * Times each request when the mxe.webclient.activitydashboard property is "true". It installs a
 * fresh PerformanceStats in the MboSet.perfStats thread local, builds a key from the remote host
 * and request parameters, and runs the chain. It then records the elapsed milliseconds with
 * PerfmonResponseTracking and, if any stats were gathered, stores them under the same key with
 * PerformanceStats.put. Display formats come from init parameters, with defaults filled in by
 * init.
 */
package psdi.webclient.system.filter;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Calendar;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import psdi.mbo.MboSet;
import psdi.server.PerformanceStats;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;

public class PerformanceMonitor extends HttpServlet implements Filter {

	private String pageHitDisplay;

	private String sqlDisplay;

	private String sqlCountDisplay;

	private String reqDisplay;

	private String mboDisplay;

	private String mboSetDisplay;

	/**
	 * Per-thread flag read and set by inChain(); doFilter clears it after each monitored request.
	 */
	private static ThreadLocal<Boolean> inChain = new ThreadLocal<Boolean>();

	public void destroy() {
	}

	/**
	 * Lets doFilter rethrow a caught Throwable within its declared types: IOException,
	 * ServletException, runtime exceptions and errors are thrown as they are, and anything else is
	 * wrapped in a ServletException.
	 */
	private static void rethrow(Throwable t) throws IOException, ServletException {
		if (t instanceof IOException) {
			throw (IOException) t;
		}
		if (t instanceof ServletException) {
			throw (ServletException) t;
		}
		if (t instanceof RuntimeException) {
			throw (RuntimeException) t;
		}
		if (t instanceof Error) {
			throw (Error) t;
		}
		throw new ServletException(t);
	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain filterChain) throws IOException, ServletException {
		String isdashBoardActive = WebClientRuntime.getWebClientProperty(
				"mxe.webclient.activitydashboard", "false");
		if (isdashBoardActive != null
				&& isdashBoardActive.equalsIgnoreCase("true")) {
			if (request instanceof HttpServletRequest) {
				// Set before getMonitorString reads any parameter, because the encoding must be in
				// place before the request body is parsed.
				request.setCharacterEncoding("UTF-8");
			}

			boolean chainFailed = false;
			try {
				// collect instrumentation over entire http request/response
				// boundary
				PerformanceStats ps = new PerformanceStats();
				MboSet.perfStats.set(ps);

				String mtr = getMonitorString(request);
				mtr = "[" + request.getRemoteHost() + "]" + mtr;
				long startTime = System.currentTimeMillis();

				try {
					filterChain.doFilter(request, response);
				} catch (Throwable t) {
					// unset perfStats
					MboSet.perfStats.set(null);

					// Records that the failure came from the chain itself, so the outer catch
					// rethrows instead of running the chain a second time.
					chainFailed = true;
					rethrow(t);
				} finally {
					long endTime = System.currentTimeMillis();
					// Runs on success and failure alike, so failed requests are timed too; the
					// elapsed time is passed as a decimal string, which trackPerfMonResponseData
					// parses back.
					PerfmonResponseTracking.trackPerfMonResponseData(mtr, (endTime - startTime) + "");

					// clear out use of thread local
					inChain.set(null);

					logMXServer(mtr, ps);

					// put final tallies on stats, unset perfStats
					MboSet.perfStats.set(null);

				}
			} catch (Exception e) {
				if (chainFailed) {
					rethrow(e);
				}
				// An exception raised before the chain was called, such as while building the key,
				// falls back to running the chain without monitoring.
				filterChain.doFilter(request, response);
			}
		} else {
			filterChain.doFilter(request, response);
		}
	}

	/**
	 * Returns false on the first call on a thread and sets the flag, then true on later calls
	 * until doFilter clears it.
	 */
	boolean inChain() {
		Boolean val = inChain.get();
		if (val == null) {
			inChain.set(new Boolean(true));
			return false;
		} else {
			return true;
		}
	}

	protected String getURI(ServletRequest request) {
		if (request instanceof HttpServletRequest) {
			return ((HttpServletRequest) request).getRequestURI();
		} else {
			return "Not an HttpServletRequest";
		}
	}

	// build up a string out of the request/response
	String getMonitorString(ServletRequest request) {
		if (!(request instanceof HttpServletRequest)) {
			return "Not an HttpServletRequest";
		}
		HttpServletRequest req = (HttpServletRequest) request;

		String ret = req.getRequestURI() + "---";
		String app = getCurrentApp(req);
		String evt = req.getParameter("event");
		String val = req.getParameter("value");
		String target = req.getParameter("targetid");
		String uid = req.getParameter("uisessionid");
		String sysbase = "app-a-maximo-";
		String appbase = "app-maximo-";

		if (!ret.equals("/maximo/ui/maximo.jsp")) {
			// Example: URI /maximo/ui/x, current app ASSET, uisessionid 3, event click, no value
			// and targetid t1 give "/maximo/ui/x---app-maximo--3-ASSET--click-null-t1". Missing
			// parameters appear as the text null, and this result is returned without applying
			// reqDisplay.
			return "" + ret + appbase + "-" + uid + "-" + app + "-" + evt + "-" + val + "-" + target;
		} else if (evt.equals("loadapp")) {
			ret = sysbase + "-" + uid + "-" + evt + "-" + val;
		} else if (evt.equals("highlightrow") || evt.equals("selectrecord") || evt.equals("quicksearch")
				|| evt.equals("setvalue") || evt.equals("setfiltervalue") || evt.equals("toggleselectrow")
				|| evt.equals("drilldown") || evt.equals("getchildren") || evt.equals("selectnode")
				|| evt.equals("relationshiptree")) {
			ret = appbase + app + "-" + uid + "-" + evt + "-" + target;

		} else {
			ret = appbase + app + "-" + uid + "-" + evt + "-" + val + "-" + target;
		}

		return MessageFormat.format(reqDisplay, getParams(ret));
	}

	// returns the current application id followed by a dash, or an empty string
	String getCurrentApp(HttpServletRequest request) {
		try {
			WebClientSession wcs = WebClientRuntime.getWebClientRuntime().getWebClientSession(request);
			if (wcs == null || wcs.getCurrentApp() == null) {
				return "";
			}
			// The trailing dash lets callers append the id directly; any failure while looking up
			// the session yields an empty string rather than failing the request.
			return wcs.getCurrentApp().getId()+"-";
		} catch (Throwable t) {
			return "";
		}
	}

	// generate a log string for a page hit
	String getPageHitString() {
		return MessageFormat.format(pageHitDisplay, getParams("Not Valid"));
	}

	// generate a log string for sql summary
	String getSqlString(String req) {
		return MessageFormat.format(sqlDisplay, getParams(req));
	}

	// generate a log string for sql count summary
	String getSqlCountString(String req) {
		return MessageFormat.format(sqlCountDisplay, getParams(req));
	}

	// returns a object array for the parameter {0}, {1},... in the format
	// string
	Object[] getParams(String req) {
		Calendar rightNow = Calendar.getInstance();
		// Slot order matches the {n} placeholders: 0 is the passed text, 1 the day of month, 2 the
		// month counted from 1 because Calendar months start at 0, 3 the year, and 4 the hour on a
		// 24-hour clock. All are strings, so MessageFormat applies no number formatting.
		Object[] params = new Object[5];
		params[0] = req;
		params[1] = "" + (rightNow.get(Calendar.DAY_OF_MONTH));
		params[2] = "" + (rightNow.get(Calendar.MONTH) + 1);
		params[3] = "" + (rightNow.get(Calendar.YEAR));
		params[4] = "" + (rightNow.get(Calendar.HOUR_OF_DAY));

		return params;
	}

	void logMXServer(String mtr, PerformanceStats ps) {
		if (ps.hasValue()) // at least some values were set before logging out
		{
			PerformanceStats.put(mtr, ps);
		}
	}

	public void init(FilterConfig filterConfig) throws ServletException {
		pageHitDisplay = filterConfig.getInitParameter("pagehit");
		sqlDisplay = filterConfig.getInitParameter("sql");
		sqlCountDisplay = filterConfig.getInitParameter("sqlcount");
		reqDisplay = filterConfig.getInitParameter("maximorequest");
		mboDisplay = filterConfig.getInitParameter("mbo");
		mboSetDisplay = filterConfig.getInitParameter("mboset");

		// Each display format falls back to a default when its init parameter is absent; the
		// reqDisplay default "{0}" passes the built key through unchanged.
		if (pageHitDisplay == null) {
			pageHitDisplay = "a-maximo-pagehit-{3}-{2}-{1}-{4}";
		}

		if (sqlDisplay == null) {
			sqlDisplay = "sql-{0}-sqltime";
		}

		if (sqlCountDisplay == null) {
			sqlCountDisplay = "sql-{0}-sqlcount";
		}

		if (reqDisplay == null) {
			reqDisplay = "{0}";
		}

		if (mboDisplay == null) {
			mboDisplay = "mbo-{0}-mbo";
		}

		if (mboSetDisplay == null) {
			mboSetDisplay = "mbo-{0}-mboset";
		}
	}

}
