package psdi.util.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A named logger of the program, written through java.util.logging: debug is FINE,
 * info is INFO, warn is WARNING, error and fatal are SEVERE.
 */
public class MXLogger
{
    private final Logger logger;

    MXLogger(String name)
    {
        logger = Logger.getLogger(name);
    }

    public String getName()
    {
        return logger.getName();
    }

    public boolean isDebugEnabled()
    {
        return logger.isLoggable(Level.FINE);
    }

    public boolean isInfoEnabled()
    {
        return logger.isLoggable(Level.INFO);
    }

    public boolean isWarnEnabled()
    {
        return logger.isLoggable(Level.WARNING);
    }

    public boolean isErrorEnabled()
    {
        return logger.isLoggable(Level.SEVERE);
    }

    public boolean isFatalEnabled()
    {
        return logger.isLoggable(Level.SEVERE);
    }

    public void debug(Object message)
    {
        log(Level.FINE, message, null);
    }

    public void debug(Object message, Throwable t)
    {
        log(Level.FINE, message, t);
    }

    public void info(Object message)
    {
        log(Level.INFO, message, null);
    }

    public void info(Object message, Throwable t)
    {
        log(Level.INFO, message, t);
    }

    public void warn(Object message)
    {
        log(Level.WARNING, message, null);
    }

    public void warn(Object message, Throwable t)
    {
        log(Level.WARNING, message, t);
    }

    public void error(Object message)
    {
        log(Level.SEVERE, message, null);
    }

    public void error(Object message, Throwable t)
    {
        log(Level.SEVERE, message, t);
    }

    public void fatal(Object message)
    {
        log(Level.SEVERE, message, null);
    }

    public void fatal(Object message, Throwable t)
    {
        log(Level.SEVERE, message, t);
    }

    public void debugEntry(String className, String methodName)
    {
        logger.entering(className, methodName);
    }

    public void debugExit(String className, String methodName)
    {
        logger.exiting(className, methodName);
    }

    /**
     * A Throwable given as the message is logged with its stack trace.
     */
    private void log(Level level, Object message, Throwable t)
    {
        if (!logger.isLoggable(level))
            return;
        if (t == null && message instanceof Throwable)
            t = (Throwable)message;
        logger.log(level, String.valueOf(message), t);
    }
}
