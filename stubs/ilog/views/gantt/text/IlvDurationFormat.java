// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.text;

import ilog.views.gantt.IlvDuration;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/** Durations as hours and minutes, h:mm. */
public class IlvDurationFormat extends Format
{
    public static final int TIME_UNIT_MEDIUM = 1;

    private boolean lenient;

    /**
     * The style is ignored in this stub, so output is always h:mm; the library's class uses it to
     * choose which time units are written.
     */
    public IlvDurationFormat(int style)
    {
    }

    public void setLenientParseMode(boolean lenient)
    {
        this.lenient = lenient;
    }

    public StringBuffer format(Object obj, StringBuffer buf, FieldPosition pos)
    {
        long minutes = ((IlvDuration) obj).getMillis() / 60000;
        return buf.append(minutes / 60).append(':').append(String.format("%02d", minutes % 60));
    }

    public Object parseObject(String source, ParsePosition pos)
    {
        String[] parts = source.substring(pos.getIndex()).trim().split(":");
        try
        {
            long millis = Long.parseLong(parts[0].trim()) * 3600000L;
            if (parts.length > 1)
                millis += Long.parseLong(parts[1].trim()) * 60000L;
            pos.setIndex(source.length());
            return new IlvDuration(millis);
        }
        catch (NumberFormatException e)
        {
            pos.setErrorIndex(pos.getIndex());
            return null;
        }
    }
}
