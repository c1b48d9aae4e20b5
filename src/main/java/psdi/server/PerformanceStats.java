package psdi.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The database work of one piece of work (a web request, while the performance monitor watches
 * it): the queries run, their time and the records they read. The tallies of finished requests
 * are kept by the request's name, those of the same name added up.
 */
public class PerformanceStats
{
    /**
     * Keeps names in first-put order. Guarded by its own lock, which is taken before any instance
     * lock.
     */
    private static final Map<String, PerformanceStats> tallies = new LinkedHashMap<String, PerformanceStats>();

    private int sqlCount;
    private long sqlTime;
    private long mboCount;

    public PerformanceStats()
    {
    }

    /**
     * Counts a query that took the milliseconds and read the records.
     */
    public synchronized void addSql(long millis, int records)
    {
        sqlCount++;
        sqlTime += millis;
        mboCount += records;
    }

    /**
     * True once any work was counted.
     */
    public synchronized boolean hasValue()
    {
        // Counts queries, so a query that read no records still counts.
        return sqlCount > 0;
    }

    public synchronized int getSqlCount()
    {
        return sqlCount;
    }

    public synchronized long getSqlTime()
    {
        return sqlTime;
    }

    public synchronized long getMboCount()
    {
        return mboCount;
    }

    /**
     * Adds the request's tallies to those kept under its name.
     */
    public static void put(String name, PerformanceStats stats)
    {
        // The lock order is tallies, then the request's stats, then the total (in add). Other code
        // that takes these locks must keep the same order.
        synchronized (tallies)
        {
            PerformanceStats total = tallies.get(name);
            if (total == null)
            {
                total = new PerformanceStats();
                tallies.put(name, total);
            }
            // Locks the request's stats so that a query still being counted is not half read.
            synchronized (stats)
            {
                total.add(stats);
            }
        }
    }

    /**
     * The tallies kept under the request's name, or null.
     */
    public static PerformanceStats get(String name)
    {
        synchronized (tallies)
        {
            return tallies.get(name);
        }
    }

    /**
     * The caller holds the lock of stats. E.g. a total of 2 queries in 40 ms plus 1 query in 10 ms
     * gives 3 queries in 50 ms.
     */
    private synchronized void add(PerformanceStats stats)
    {
        sqlCount += stats.sqlCount;
        sqlTime += stats.sqlTime;
        mboCount += stats.mboCount;
    }
}
