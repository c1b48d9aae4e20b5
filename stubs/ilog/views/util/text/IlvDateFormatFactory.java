// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.util.text;

import java.text.DateFormat;

public class IlvDateFormatFactory
{
    public static DateFormat getDateInstance(int style)
    {
        return DateFormat.getDateInstance(style);
    }
}
