package psdi.util.logging;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out the program's loggers by name, one instance a name.
 */
public class MXLoggerFactory
{
    private static final ConcurrentHashMap<String, MXLogger> loggers = new ConcurrentHashMap<String, MXLogger>();

    private MXLoggerFactory()
    {
    }

    public static MXLogger getLogger(String name)
    {
        return loggers.computeIfAbsent(name, MXLogger::new);
    }
}
