// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.graphic.grid;

import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Calendar;
import java.util.Date;

/** Shades Saturdays and Sundays over the sheet's height. */
public class IlvWeekendGrid
{
    private boolean opaque;

    /**
     * The flag is stored but draw never reads it, so it changes nothing here; in the library it
     * sets whether weekends print opaque.
     */
    public void setPrintWeekendsOpaque(boolean opaque)
    {
        this.opaque = opaque;
    }

    public void draw(Graphics dst, IlvGanttGridContext context)
    {
        Rectangle clip = dst.getClipBounds();
        IlvTransformer t = context.getTransformer();
        IlvRect r = new IlvRect(clip.x, clip.y, clip.width, clip.height);
        t.inverse(r);
        Calendar c = Calendar.getInstance();
        c.setTime(context.getTimeConverter().getTime(r.x));
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        Date end = context.getTimeConverter().getTime(r.x + r.width);
        dst.setColor(new Color(0xee, 0xee, 0xee));
        while (c.getTime().before(end))
        {
            int day = c.get(Calendar.DAY_OF_WEEK);
            double x1 = context.getTimeConverter().getUnits(c.getTime());
            c.add(Calendar.DATE, 1);
            if (day == Calendar.SATURDAY || day == Calendar.SUNDAY)
            {
                IlvRect w = new IlvRect((float) x1, r.y, (float) (context.getTimeConverter().getUnits(c.getTime()) - x1), r.height);
                t.apply(w);
                dst.fillRect(w.xFloor(), clip.y, w.widthFloor(), clip.height);
            }
        }
    }
}
