package psdi.app.ci;

import psdi.util.logging.MXLogger;

/**
 * The CI application's logger: debug lines that name the class and method they come from, and
 * mark where a method is entered and left.
 */
public class CILogger
{
	private final MXLogger logger;

	public CILogger(MXLogger logger)
	{
		this.logger = logger;
	}

	public void debug(String className, String method, String message)
	{
		// The level is checked first, so the message string is only built when debug is on.
		if (logger.isDebugEnabled())
			logger.debug(className + "." + method + ": " + message);
	}

	public void debugEntry(String className, String method)
	{
		debug(className, method, "entry");
	}

	public void debugExit(String className, String method)
	{
		debug(className, method, "exit");
	}

	public void debugExit(String className, String method, String message)
	{
		debug(className, method, "exit, " + message);
	}

	public boolean isInfo()
	{
		return logger.isInfoEnabled();
	}

	public void info(String className, String method, String message)
	{
		// info and error do not check the level; isInfo and isError let a caller check it first.
		logger.info(className + "." + method + ": " + message);
	}

	public boolean isError()
	{
		return logger.isErrorEnabled();
	}

	public void error(String className, String method, String message, Throwable t)
	{
		logger.error(className + "." + method + ": " + message, t);
	}
}
