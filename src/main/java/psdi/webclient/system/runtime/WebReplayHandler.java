package psdi.webclient.system.runtime;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import psdi.webclient.system.session.WebClientSession;

/**
 * Web replay: when the webclient.webreplay property is true, the events of each user interface
 * request are logged in the HTTP session so that a session can be replayed by an automation
 * tool; a request with webreplay=log answers that log as plain text instead of being handled.
 */
public class WebReplayHandler
{
	public static final String LOG_ATTRIBUTE = "webreplaylog";
	public static final String SHOW_ATTRIBUTE = "webreplayshow";

	private WebReplayHandler()
	{
	}

	public static boolean isEnabled()
	{
		return Boolean.valueOf(WebClientRuntime.getWebClientProperty("webclient.webreplay", "false")).booleanValue();
	}

	/**
	 * Logs the request's event; true when the request only asked for the log, which is then
	 * written and the request needs no more handling.
	 */
	@SuppressWarnings("unchecked")
	public static boolean handleStartupProcessing(WebClientSession wcs, HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		HttpSession session = request.getSession();
		List<String> log;
		// Under the session lock so concurrent first requests share one log.
		synchronized (session)
		{
			log = (List<String>)session.getAttribute(LOG_ATTRIBUTE);
			if (log == null)
			{
				log = new ArrayList<String>();
				session.setAttribute(LOG_ATTRIBUTE, log);
			}
		}
		if ("log".equals(request.getParameter("webreplay")))
		{
			response.setContentType("text/plain; charset=UTF-8");
			PrintWriter out = response.getWriter();
			// Requests of one session can run at once, so every read and write of the log locks
			// it.
			synchronized (log)
			{
				for (String line : log)
					out.println(line);
			}
			out.flush();
			// True tells the caller the response is written and the request needs no more
			// handling.
			return true;
		}
		String event = request.getParameter("event");
		if (!WebClientRuntime.isNull(event))
		{
			// For example, "uisessionid=3&event=click&targetid=b1&value=". Absent parameters are
			// written as empty.
			String line = "uisessionid=" + wcs.getUISessionID() + "&event=" + event
					+ "&targetid=" + nullToEmpty(request.getParameter("targetid"))
					+ "&value=" + nullToEmpty(request.getParameter("value"));
			synchronized (log)
			{
				log.add(line);
			}
		}
		return false;
	}

	/**
	 * A replayed page must not come from a cache.
	 */
	public static void handleLaunchProcessing(HttpServletRequest request, HttpServletResponse response)
	{
		response.setHeader("Cache-Control", "no-store");
	}

	public static boolean showWebReplay(HttpServletRequest request, HttpServletResponse response)
	{
		request.getSession().setAttribute(SHOW_ATTRIBUTE, Boolean.TRUE);
		return true;
	}

	public static void hideWebReplay(HttpServletRequest request, HttpServletResponse response)
	{
		request.getSession().removeAttribute(SHOW_ATTRIBUTE);
	}

	private static String nullToEmpty(String s)
	{
		return s == null ? "" : s;
	}
}
