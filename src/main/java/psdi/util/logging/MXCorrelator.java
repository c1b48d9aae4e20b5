package psdi.util.logging;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Ties together the log lines of one piece of work (a request, a background job) on its thread:
 * the work is given an id and data (user, application, ...) when it starts, and when it ends a
 * line with the id, the data and the time taken is written to the maximo.correlation logger.
 * Correlation is on while that logger writes debug lines.
 */
public class MXCorrelator
{
    private static final MXLogger LOGGER = MXLoggerFactory.getLogger("maximo.correlation");
    private static final ThreadLocal<MXCorrelator> current = new ThreadLocal<MXCorrelator>();
    private static long lastId = 0;

    private final String id;
    private final String type;
    private final long start = System.currentTimeMillis();
    private final Map<String, String> data = new LinkedHashMap<String, String>();
    private int depth = 1;

    private MXCorrelator(String type)
    {
        synchronized (MXCorrelator.class)
        {
            id = Long.toString(++lastId);
        }
        this.type = type;
    }

    public static boolean isCorrelatorEnabled()
    {
        return LOGGER.isDebugEnabled();
    }

    /**
     * Starts a correlation of the type on this thread and returns it; where one is already
     * going on, it goes on (the matching end does not end it) and null is returned.
     */
    public static MXCorrelator startCorrelation(String type)
    {
        MXCorrelator correlator = current.get();
        if (correlator != null)
        {
            correlator.depth++;
            return null;
        }
        correlator = new MXCorrelator(type);
        current.set(correlator);
        return correlator;
    }

    public void addCorrelationData(String name, String value)
    {
        data.put(name, value);
    }

    /**
     * Ends this thread's correlation, writing its line, unless it was started again inside.
     */
    public static void endCorrelation()
    {
        MXCorrelator correlator = current.get();
        if (correlator == null || --correlator.depth > 0)
            return;
        current.remove();
        if (LOGGER.isDebugEnabled())
            LOGGER.debug("Correlation " + correlator.type + " " + correlator.id + " " + correlator.data + " took "
                + (System.currentTimeMillis() - correlator.start) + " ms");
    }
}
