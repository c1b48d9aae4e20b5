// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.chart.print;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDataWindow;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

/** A chart printed on a page, under its title, scaled to the page's printable area. */
public class IlvChartPrintableDocument implements Printable
{
    private final String title;
    private final IlvChart chart;
    private final PageFormat pageFormat;

    /**
     * Ignores fit, pages, header and window and prints one page, unlike the library's document.
     */
    public IlvChartPrintableDocument(String title, IlvChart chart, boolean fit, int pages, boolean header, IlvDataWindow window, PageFormat pageFormat)
    {
        this.title = title;
        this.chart = chart;
        this.pageFormat = pageFormat == null ? new PageFormat() : pageFormat;
    }

    public PageFormat getPageFormat()
    {
        return pageFormat;
    }

    public int print(Graphics g, PageFormat format, int page)
    {
        if (page > 0)
            return NO_SUCH_PAGE;
        Graphics2D g2 = (Graphics2D) g;
        g2.translate(format.getImageableX(), format.getImageableY());
        g2.drawString(title, 0, 12);
        g2.translate(0, 20);
        double scale = Math.min(1, format.getImageableWidth() / Math.max(1, chart.getWidth()));
        g2.scale(scale, scale);
        chart.printAll(g2);
        return PAGE_EXISTS;
    }
}
