package psdi.dm.util;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

/**
 * Helpers of the data-movement work: whether the current thread is applying an inbound
 * integration (MEA) transaction, during which the business objects leave out the work that an
 * interactive user would want done for them.
 */
public class DMUtil
{
    public static final MXLogger DMLOGGER = MXLoggerFactory.getLogger("maximo.dm");

    // the values (organizations, sites) that data movement added, by their kind
    private static final Map<String, Set<String>> newDeployValues = new HashMap<String, Set<String>>();

    /**
     * Per thread, so one thread's MEA transaction never changes what another thread sees.
     */
    private static final ThreadLocal<Boolean> meaTransaction = new ThreadLocal<Boolean>();

    /**
     * Whether the current thread is inside an MEA transaction.
     */
    public static boolean inMEATransaction()
    {
        // An unset value counts as outside a transaction.
        return Boolean.TRUE.equals(meaTransaction.get());
    }

    /**
     * Marks the start (true) or the end (false) of an MEA transaction on the current thread.
     */
    public static void setMEATransaction(boolean inTransaction)
    {
        // Ending removes the value rather than storing false, so a pooled thread carries nothing
        // into its next task.
        if (inTransaction)
            meaTransaction.set(Boolean.TRUE);
        else
            meaTransaction.remove();
    }

    /**
     * Records a value of a kind (ORGANIZATION, SITE) that data movement added.
     */
    public static synchronized void putNewDeployValues(String kind, String value)
    {
        // Synchronized because the map is shared by all threads; the LinkedHashSet keeps each
        // value once, in the order first added.
        Set<String> values = newDeployValues.get(kind);
        if (values == null)
        {
            values = new LinkedHashSet<String>();
            newDeployValues.put(kind, values);
        }
        values.add(value);
    }
}
