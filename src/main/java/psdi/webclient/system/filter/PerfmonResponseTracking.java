/*
 * Keeps a static, insertion-ordered map from a request key to its latest response time, hit count
 * and summed time. trackPerfMonResponseData updates it under the class lock, disable stops new
 * keys being added, and reset replaces the map and turns tracking back on.
 */
package psdi.webclient.system.filter;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class PerfmonResponseTracking
{
    private static LinkedHashMap perfmonResponseData = new LinkedHashMap();
    private static boolean perfmonEnable = true;

    public static synchronized void trackPerfMonResponseData(String url, String value)
    {
        Integer val;
        if (perfmonResponseData == null)
            reset();
        // A value that is not an integer throws NumberFormatException; a zero reading is stored as
        // 10.
        val = Integer.parseInt(value);
        if (val == 0) val = 10;

        HashMap data = trackPerformanceMetrics(url, val);

        // When disabled, a new key is not added, but an existing key's map has already been
        // changed in place by trackPerformanceMetrics.
        if (perfmonEnable)
        perfmonResponseData.put(url, data);
    }

    public static LinkedHashMap getPerfMonResponseData()
    {
        return perfmonResponseData;
    }

    public static synchronized void reset()
    {
        perfmonResponseData = new LinkedHashMap();
        perfmonEnable = true;
    }

    public static void enable()
    {
        perfmonEnable = true;
    }

    public static void disable()
    {
        perfmonEnable = false;
    }

    private static HashMap trackPerformanceMetrics(String key, Integer value)
    {
        HashMap storedMetrics = (HashMap) perfmonResponseData.get(key);

        if (storedMetrics == null)
        {
            storedMetrics = new HashMap();
            storedMetrics.put("responseTime", value);
            storedMetrics.put("numberOfHits", 1);
            storedMetrics.put("totalTime", value);
        }
        else
        {
            // Example: stored hits 2 and totalTime 30 with a new value of 15 become hits 3,
            // totalTime 45 and responseTime 15.
            Integer numberOfHits = (Integer) storedMetrics.get("numberOfHits");
            numberOfHits = numberOfHits + 1;

            Integer totalTime = (Integer) storedMetrics.get("totalTime");
            totalTime = totalTime + value;

            storedMetrics.put("responseTime", value);
            storedMetrics.put("numberOfHits", numberOfHits);
            storedMetrics.put("totalTime", totalTime);
        }

        return storedMetrics;
    }
}
