// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.scale;

import ilog.views.gantt.IlvHierarchyChart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JComponent;

/**
 * The time scale over a chart's sheet: of its rows, the two finest whose periods are at least 40
 * pixels wide, each period labelled.
 */
public class IlvTimeScale extends JComponent
{
    private final List<IlvTimeScaleRow> rows = new ArrayList<IlvTimeScaleRow>();
    private IlvHierarchyChart chart;
    private Locale locale = Locale.getDefault();
    private TimeZone zone = TimeZone.getDefault();

    public void setChart(IlvHierarchyChart chart)
    {
        this.chart = chart;
    }

    protected void addRow(IlvTimeScaleRow row)
    {
        rows.add(row);
    }

    public IlvTimeScaleRow getRow(int index)
    {
        return rows.get(index);
    }

    public void setRow(int index, IlvTimeScaleRow row)
    {
        rows.set(index, row);
    }

    public void setLocale(Locale locale)
    {
        this.locale = locale;
    }

    public void setTimeZone(TimeZone zone)
    {
        this.zone = zone;
    }

    public Dimension getPreferredSize()
    {
        return new Dimension(100, 36);
    }

    protected void paintComponent(Graphics g)
    {
        g.setColor(new Color(0xf4, 0xf4, 0xf4));
        g.fillRect(0, 0, getWidth(), getHeight());
        if (chart == null)
            return;
        double hours = Math.max(1, chart.getVisibleDuration().getMillis() / 3600000.0);
        double pxPerHour = getWidth() / hours;
        List<IlvTimeScaleRow> shown = new ArrayList<IlvTimeScaleRow>();
        for (int i = rows.size() - 1; i >= 0 && shown.size() < 2; i--)
            if (rows.get(i).hours() * pxPerHour >= 40 && !shown.contains(rows.get(i)))
                shown.add(0, rows.get(i));
        int h = getHeight() / Math.max(1, shown.size());
        Date start = chart.getVisibleTime();
        Date end = new Date(start.getTime() + chart.getVisibleDuration().getMillis());
        for (int r = 0; r < shown.size(); r++)
        {
            IlvTimeScaleRow row = shown.get(r);
            g.setColor(Color.gray);
            g.drawLine(0, (r + 1) * h - 1, getWidth(), (r + 1) * h - 1);
            for (Date d = row.periodStart(start, zone, locale); d.before(end); d = row.next(d, zone, locale))
            {
                int x = (int) Math.round((d.getTime() - start.getTime()) / 3600000.0 * pxPerHour);
                g.setColor(Color.gray);
                g.drawLine(x, r * h, x, (r + 1) * h);
                g.setColor(Color.black);
                g.drawString(row.label(d, zone, locale), Math.max(x, 0) + 3, (r + 1) * h - 5);
            }
        }
    }
}
