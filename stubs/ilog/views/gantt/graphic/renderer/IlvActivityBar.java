// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.graphic.renderer;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.model.general.IlvGeneralActivity;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Date;

/**
 * A bar from the activity's start to its end time (or the times in the named properties), filled
 * with the background and outlined with the foreground, with its label.
 */
public class IlvActivityBar implements IlvActivityRenderer
{
    private Color background = new Color(0x6f, 0x9f, 0xd8);
    private Color foreground = Color.darkGray;
    private String startProperty;
    private String endProperty;
    private String label;
    private float topMargin = 0.2f;
    private float bottomMargin = 0.2f;

    public void setBackground(Color color)
    {
        background = color;
    }

    public Color getBackground()
    {
        return background;
    }

    public void setForeground(Color color)
    {
        foreground = color;
    }

    public Color getForeground()
    {
        return foreground;
    }

    public void setStartTimeProperty(String property)
    {
        startProperty = property;
    }

    public void setEndTimeProperty(String property)
    {
        endProperty = property;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getLabel()
    {
        return label;
    }

    public void setTopMargin(float margin)
    {
        topMargin = margin;
    }

    public void setBottomMargin(float margin)
    {
        bottomMargin = margin;
    }

    protected Date time(IlvActivity activity, String property, boolean start)
    {
        if (property != null && activity instanceof IlvGeneralActivity)
        {
            Object value = "startTime".equals(property) ? activity.getStartTime() : "endTime".equals(property) ? activity.getEndTime() : ((IlvGeneralActivity) activity).getProperty(property);
            if (value instanceof Date)
                return (Date) value;
        }
        return start ? activity.getStartTime() : activity.getEndTime();
    }

    public IlvRect getBounds(IlvActivityGraphic ag, IlvTransformer t)
    {
        IlvActivity a = ag.getActivity();
        double x1 = ag.getTimeConverter().getUnits(time(a, startProperty, true));
        double x2 = ag.getTimeConverter().getUnits(time(a, endProperty, false));
        float h = ag.getHeight();
        IlvRect r = new IlvRect((float) x1, ag.getY() + h * topMargin, (float) (x2 - x1), h * (1 - topMargin - bottomMargin));
        if (t != null)
            t.apply(r);
        if (r.width < 1)
            r.width = 1;
        return r;
    }

    public void draw(Graphics dst, IlvActivityGraphic ag, IlvTransformer t)
    {
        IlvRect r = getBounds(ag, t);
        dst.setColor(background);
        dst.fillRect(r.xFloor(), r.yFloor(), r.widthFloor(), r.heightFloor());
        dst.setColor(ag.isSelected() ? Color.red : foreground);
        dst.drawRect(r.xFloor(), r.yFloor(), r.widthFloor(), r.heightFloor());
        if (label != null)
            dst.drawString(label, r.xFloor() + 2, r.yFloor() + r.heightFloor() - 2);
    }

    public String getToolTipText(IlvActivityGraphic ag, IlvPoint p, IlvTransformer t)
    {
        IlvRect r = getBounds(ag, t);
        if (p.x < r.x + r.width / 4)
            return getToolTipStartText(ag, p, t);
        if (p.x > r.x + r.width * 3 / 4)
            return getToolTipEndText(ag, p, t);
        return getToolTipCenterText(ag, p, t);
    }

    public String getToolTipStartText(IlvActivityGraphic ag, IlvPoint p, IlvTransformer t)
    {
        return getToolTipCenterText(ag, p, t);
    }

    public String getToolTipCenterText(IlvActivityGraphic ag, IlvPoint p, IlvTransformer t)
    {
        return ag.getActivity().getName();
    }

    public String getToolTipEndText(IlvActivityGraphic ag, IlvPoint p, IlvTransformer t)
    {
        return getToolTipCenterText(ag, p, t);
    }
}
