package psdi.dm.util;

/**
 * Helpers of the data-movement work: whether the current thread is applying an inbound
 * integration (MEA) transaction, during which the business objects leave out the work that an
 * interactive user would want done for them.
 */
public class DMUtil
{
    private static final ThreadLocal<Boolean> meaTransaction = new ThreadLocal<Boolean>();

    /**
     * Whether the current thread is inside an MEA transaction.
     */
    public static boolean inMEATransaction()
    {
        return Boolean.TRUE.equals(meaTransaction.get());
    }

    /**
     * Marks the start (true) or the end (false) of an MEA transaction on the current thread.
     */
    public static void setMEATransaction(boolean inTransaction)
    {
        if (inTransaction)
            meaTransaction.set(Boolean.TRUE);
        else
            meaTransaction.remove();
    }
}
