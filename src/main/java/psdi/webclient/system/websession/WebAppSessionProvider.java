package psdi.webclient.system.websession;

import psdi.util.MXSession;

/**
 * Makes the server sessions that the web application's servlets sign their callers in with.
 */
public class WebAppSessionProvider
{
	/**
	 * Never instantiated; the class only serves its static method.
	 */
	private WebAppSessionProvider()
	{
	}

	/**
	 * A new session, not yet connected.
	 */
	public static MXSession getNewWebAppSession()
	{
		return MXSession.getSession();
	}
}
