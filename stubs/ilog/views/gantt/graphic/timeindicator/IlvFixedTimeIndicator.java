// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.graphic.timeindicator;

import ilog.views.IlvGraphic;

import java.awt.Color;
import java.util.Date;

/** A vertical line at a fixed time over the sheet's height, with its description. */
public class IlvFixedTimeIndicator
{
    private final Date time;
    private final IlvGraphic line;
    private final String description;
    private Color foreground = Color.red;

    public IlvFixedTimeIndicator(Date time, IlvGraphic line, String description)
    {
        this.time = time;
        this.line = line;
        this.description = description;
    }

    public Date getTime()
    {
        return time;
    }

    public IlvGraphic getLine()
    {
        return line;
    }

    public String getDescription()
    {
        return description;
    }

    public void setForeground(Color color)
    {
        foreground = color;
    }

    public Color getForeground()
    {
        return foreground;
    }

    public String getToolTipText()
    {
        return description;
    }
}
