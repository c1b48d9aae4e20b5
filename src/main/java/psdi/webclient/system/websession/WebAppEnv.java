package psdi.webclient.system.websession;

import psdi.server.MXServer;

/**
 * The web application's environment: whether users sign in through the application server's
 * security (server property mxe.useAppServerSecurity = 1) instead of the program's own sign-in.
 */
public class WebAppEnv
{
	private WebAppEnv()
	{
	}

	/**
	 * Only "1", or "true" in any case, turns this on. A missing property, any other value, or a
	 * failure reading it means the program's own sign-in.
	 */
	public static boolean useAppServerSecurity()
	{
		try
		{
			String value = MXServer.getMXServer().getProperty("mxe.useAppServerSecurity");
			return "1".equals(value) || "true".equalsIgnoreCase(value);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * The web application's environment entry (java:comp/env/<name>), or null where the host
	 * binds none.
	 */
	public static String getEnvEntryValue(String name)
	{
		try
		{
			Object value = new javax.naming.InitialContext().lookup("java:comp/env/" + name);
			return value == null ? null : value.toString();
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
