// Stand-in for outside code: the product registry of a Gantt/chart rendering library that no
// package registry serves. It only notes the applications that register; it grants no licence.
package ilog.views.util;

import java.util.LinkedHashSet;
import java.util.Set;

public class IlvProductUtil
{
    private static final Set<String> registered = new LinkedHashSet<String>();

    public static synchronized void registerApplication(String appName)
    {
        registered.add(appName);
    }
}
