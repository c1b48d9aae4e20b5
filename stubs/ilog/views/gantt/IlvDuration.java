// Stand-in for outside code: a length of time in milliseconds, of a Gantt/chart rendering library
// that no package registry serves.
package ilog.views.gantt;

import java.io.Serializable;

public final class IlvDuration implements Serializable
{
    public static final IlvDuration ONE_HOUR = new IlvDuration(3600000L);

    public static final IlvDuration ONE_DAY = new IlvDuration(24 * 3600000L);

    private static final long serialVersionUID = 1L;

    private final long millis;

    public IlvDuration(long millis)
    {
        this.millis = millis;
    }

    public long getMillis()
    {
        return millis;
    }
}
