package psdi.iface.webservices;

/**
 * The user name and password of the WS-Security username token of the request that the thread
 * is handling, put there by the password callback and read by the web services.
 */
public class WebServiceContext
{
	/**
	 * One context per thread; a pooled thread keeps its context until it is set to null.
	 */
	private static final ThreadLocal<WebServiceContext> CURRENT = new ThreadLocal<WebServiceContext>();

	private final String userName;
	private final String password;

	public WebServiceContext(String userName, String password)
	{
		this.userName = userName;
		this.password = password;
	}

	/**
	 * Sets the context of the thread's request; null clears it.
	 */
	public static void setCurrentContext(WebServiceContext context)
	{
		// remove drops the thread's entry altogether, so getCurrentContext answers null
		// afterwards.
		if (context == null)
			CURRENT.remove();
		else
			CURRENT.set(context);
	}

	public static WebServiceContext getCurrentContext()
	{
		return CURRENT.get();
	}

	public String getUserName()
	{
		return userName;
	}

	public String getPassword()
	{
		return password;
	}
}
