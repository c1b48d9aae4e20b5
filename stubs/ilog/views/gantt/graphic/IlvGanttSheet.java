// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
// The sheet draws the rows' bars over the visible interval: the vertical grid, the bars by their
// renderers, the constraints and the time indicators. A click selects a bar and its row, or a
// constraint's line, with Ctrl besides what is selected; a drag moves the activity in time, and at
// the drop its new times go to the model.
package ilog.views.gantt.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvManagerView;
import ilog.views.IlvTransformer;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvGanttChart;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.event.ActivityGraphicInteractorEvent;
import ilog.views.gantt.event.ActivityGraphicInteractorListener;
import ilog.views.gantt.graphic.grid.IlvGanttGridContext;
import ilog.views.gantt.graphic.grid.IlvWeekendGrid;
import ilog.views.gantt.graphic.renderer.IlvActivityRenderer;
import ilog.views.gantt.graphic.timeindicator.IlvFixedTimeIndicator;
import ilog.views.graphic.IlvLine;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JPopupMenu;
import javax.swing.ToolTipManager;

public class IlvGanttSheet extends IlvManagerView implements IlvTimeConverter
{
    private final IlvHierarchyChart chart;
    private IlvWeekendGrid verticalGrid = new IlvWeekendGrid();
    private final List<Object> interactors = new ArrayList<Object>();
    private final List<ActivityGraphicInteractorListener> interactorListeners = new ArrayList<ActivityGraphicInteractorListener>();
    private final List<IlvFixedTimeIndicator> indicators = new ArrayList<IlvFixedTimeIndicator>();
    private final List<IlvActivityGraphic> activityGraphics = new ArrayList<IlvActivityGraphic>();
    private final List<IlvGraphic> constraintGraphics = new ArrayList<IlvGraphic>();
    private boolean popupMenusEnabled;
    private boolean antialiasing;
    private boolean gridsSwapped;
    private Object activityLayout;
    private IlvActivityGraphic dragged;
    private int dragX;
    private int dragOffset;
    private boolean selecting;

    public IlvGanttSheet(IlvHierarchyChart chart)
    {
        this.chart = chart;
        setOpaque(true);
        setBackground(Color.white);
        ToolTipManager.sharedInstance().registerComponent(this);
        MouseAdapter mouse = new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                pressed(e);
            }

            public void mouseDragged(MouseEvent e)
            {
                dragged(e);
            }

            public void mouseReleased(MouseEvent e)
            {
                released(e);
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    public IlvTimeConverter getTimeConverter()
    {
        return this;
    }

    public double getUnits(Date time)
    {
        return time.getTime() / 3600000.0;
    }

    public Date getTime(double units)
    {
        return new Date(Math.round(units * 3600000.0));
    }

    /** Hours of the visible interval to the sheet's pixels, rows scrolled with the table. */
    public IlvTransformer getTransformer()
    {
        double hours = Math.max(1, chart.getVisibleDuration().getMillis() / 3600000.0);
        double x11 = Math.max(1, getWidth()) / hours;
        return new IlvTransformer(x11, 1, -getUnits(chart.getVisibleTime()) * x11, -chart.getRowScroll());
    }

    public void setVerticalGrid(IlvWeekendGrid grid)
    {
        verticalGrid = grid;
    }

    public int getHorizontalGridLayerIndex()
    {
        return gridsSwapped ? 1 : 0;
    }

    public int getVerticalGridLayerIndex()
    {
        return gridsSwapped ? 0 : 1;
    }

    public void swapLayers(int a, int b)
    {
        if (a != b)
            gridsSwapped = !gridsSwapped;
    }

    public void setPopupMenusEnabled(boolean enabled)
    {
        popupMenusEnabled = enabled;
    }

    public void setAntialiasing(boolean antialiasing)
    {
        this.antialiasing = antialiasing;
    }

    public void setActivityLayout(Object layout)
    {
        activityLayout = layout;
    }

    public void setExpandableGanttConfigurationImpl(Object configuration)
    {
    }

    public void pushInteractor(Object interactor)
    {
        interactors.add(0, interactor);
    }

    public void addActivityGraphicInteractorListener(ActivityGraphicInteractorListener l)
    {
        interactorListeners.add(l);
    }

    public void addTimeIndicator(IlvFixedTimeIndicator indicator)
    {
        indicators.add(indicator);
        repaint();
    }

    public void removeTimeIndicator(IlvFixedTimeIndicator indicator)
    {
        indicators.remove(indicator);
        repaint();
    }

    public List<IlvFixedTimeIndicator> getTimeIndicators()
    {
        return indicators;
    }

    public List<IlvActivityGraphic> getActivityGraphics()
    {
        return activityGraphics;
    }

    /** The graphic of the activity in its row, or null. */
    public IlvActivityGraphic getActivityGraphic(IlvActivity activity)
    {
        for (IlvActivityGraphic g : activityGraphics)
            if (g.getActivity() == activity)
                return g;
        return null;
    }

    /** Makes a graphic for each bar of each row, and one for each constraint between two of them. */
    public void rowsChanged()
    {
        getManager().removeAll();
        activityGraphics.clear();
        constraintGraphics.clear();
        IlvGanttModel model = chart.getGanttModel();
        if (model != null)
        {
            Map<IlvActivity, IlvActivityGraphic> byActivity = new HashMap<IlvActivity, IlvActivityGraphic>();
            for (int i = 0; i < chart.getRowCount(); i++)
            {
                IlvHierarchyNode node = chart.getRow(i);
                IlvGanttRow row = new IlvGanttRow(this, node, i * chart.getRowHeight(), chart.getRowHeight());
                if (node instanceof IlvActivity && chart instanceof IlvGanttChart)
                {
                    IlvActivity a = (IlvActivity) node;
                    IlvActivityGraphic g = new IlvActivityGraphic(this, row, a, ((IlvGanttChart) chart).getActivityRendererFactory().createActivityRenderer(a));
                    byActivity.put(a, g);
                    add(g);
                }
                else if (node instanceof IlvResource)
                {
                    for (Iterator r = model.reservationIterator((IlvResource) node); r.hasNext();)
                    {
                        IlvActivity a = ((IlvReservation) r.next()).getActivity();
                        add(new IlvActivityGraphic(this, row, a, new ilog.views.gantt.graphic.renderer.IlvActivityBar()));
                    }
                }
            }
            if (chart instanceof IlvGanttChart && ((IlvGanttChart) chart).getConstraintGraphicFactory() != null)
                for (Iterator c = model.constraintIterator(); c.hasNext();)
                {
                    IlvConstraint constraint = (IlvConstraint) c.next();
                    IlvActivityGraphic from = byActivity.get(constraint.getFromActivity());
                    IlvActivityGraphic to = byActivity.get(constraint.getToActivity());
                    if (from != null && to != null)
                        constraintGraphics.add(((IlvGanttChart) chart).getConstraintGraphicFactory().createConstraintGraphic(from, to, constraint));
                }
        }
        selectRows();
        repaint();
    }

    private void add(IlvActivityGraphic g)
    {
        activityGraphics.add(g);
        getManager().addObject(g);
    }

    /** Selects the bars of the table's selected rows. */
    public void selectRows()
    {
        if (selecting)
            return;
        for (IlvActivityGraphic g : activityGraphics)
        {
            int row = chart.getRowIndex(g.getGanttRow().getHierarchyNode());
            getManager().setSelected(g, row >= 0 && chart.getTable().isRowSelected(row));
        }
        repaint();
    }

    protected void paintComponent(Graphics g)
    {
        Graphics2D g2 = (Graphics2D) g;
        if (antialiasing)
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        IlvTransformer t = getTransformer();
        if (verticalGrid != null)
            verticalGrid.draw(g, new IlvGanttGridContext(this, t));
        g.setColor(new Color(0xdd, 0xdd, 0xdd));
        for (int i = 1; i <= chart.getRowCount(); i++)
            g.drawLine(0, i * chart.getRowHeight() - chart.getRowScroll(), getWidth(), i * chart.getRowHeight() - chart.getRowScroll());
        for (IlvActivityGraphic ag : activityGraphics)
        {
            if (ag == dragged)
                continue;
            ag.draw(g, t);
        }
        if (dragged != null)
            dragged.draw(g, new IlvTransformer(t.getx11(), 1, -getUnits(chart.getVisibleTime()) * t.getx11() + dragOffset, -chart.getRowScroll()));
        for (IlvGraphic c : constraintGraphics)
            c.draw(g, t);
        for (IlvFixedTimeIndicator indicator : indicators)
        {
            int x = (int) Math.round(getUnits(indicator.getTime()) * t.getx11() + (-getUnits(chart.getVisibleTime()) * t.getx11()));
            g.setColor(indicator.getForeground());
            if (indicator.getLine() instanceof IlvLine)
                g2.setStroke(((IlvLine) indicator.getLine()).getStroke());
            g.drawLine(x, 0, x, getHeight());
            g2.setStroke(new BasicStroke());
        }
    }

    private IlvActivityGraphic graphicAt(int x, int y)
    {
        IlvTransformer t = getTransformer();
        for (int i = activityGraphics.size() - 1; i >= 0; i--)
        {
            IlvRect r = activityGraphics.get(i).boundingBox(t);
            r.add(r.x - 2, r.y);
            r.add(r.x + r.width + 2, r.y);
            if (r.contains(x, y))
                return activityGraphics.get(i);
        }
        return null;
    }

    private void pressed(MouseEvent e)
    {
        if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3)
        {
            popup(e);
            return;
        }
        IlvActivityGraphic g = graphicAt(e.getX(), e.getY());
        IlvGraphic c = g == null ? constraintGraphicAt(new IlvPoint(e.getX(), e.getY())) : null;
        selecting = true;
        try
        {
            if (!e.isControlDown())
            {
                getManager().deSelectAll();
                chart.getTable().clearSelection();
                chart.deSelectAll();
            }
            if (g != null)
            {
                boolean select = !getManager().isSelected(g);
                getManager().setSelected(g, select);
                int row = chart.getRowIndex(g.getGanttRow().getHierarchyNode());
                if (select)
                    chart.getTable().addRowSelectionInterval(row, row);
                else
                    chart.getTable().removeRowSelectionInterval(row, row);
            }
            if (c != null)
            {
                IlvConstraint constraint = ((IlvConstraintGraphic) c).getConstraint();
                chart.select(constraint, !chart.isSelected(constraint));
            }
        }
        finally
        {
            selecting = false;
        }
        if (g != null && getManager().isMovable(g) && chart instanceof IlvGanttChart)
        {
            dragged = g;
            dragX = e.getX();
            dragOffset = 0;
            fire(g, 0);
        }
        repaint();
    }

    private void dragged(MouseEvent e)
    {
        if (dragged == null)
            return;
        dragOffset = e.getX() - dragX;
        fire(dragged, 1);
        repaint();
    }

    private void released(MouseEvent e)
    {
        if (dragged == null)
            return;
        IlvActivityGraphic g = dragged;
        dragged = null;
        long shift = Math.round(dragOffset / getTransformer().getx11() * 3600000.0);
        if (shift != 0)
        {
            IlvActivity a = g.getActivity();
            chart.changeTimeInterval(a, new IlvTimeInterval(new Date(a.getStartTime().getTime() + shift), new Date(a.getEndTime().getTime() + shift)));
        }
        fire(g, 2);
        repaint();
    }

    /** Drops the dragged bar at the point, as a drag from its place there would. */
    public void dragActivity(IlvActivityGraphic g, int fromX, int toX)
    {
        dragged = g;
        dragX = fromX;
        dragOffset = toX - fromX;
        fire(g, 0);
        fire(g, 1);
        released(null);
    }

    private void fire(IlvActivityGraphic g, int status)
    {
        for (ActivityGraphicInteractorListener l : new ArrayList<ActivityGraphicInteractorListener>(interactorListeners))
            l.activityGraphicUpdated(new ActivityGraphicInteractorEvent(this, g, status));
    }

    private void popup(MouseEvent e)
    {
        if (!popupMenusEnabled)
            return;
        IlvPoint p = new IlvPoint(e.getX(), e.getY());
        IlvGraphic c = constraintGraphicAt(p);
        JPopupMenu menu = c == null ? null : c.getPopupMenu(p, getTransformer(), this, null);
        if (menu != null)
            menu.show(this, e.getX(), e.getY());
    }

    /** The constraint graphic whose box, 3 pixels larger on each side, holds the point, or null. */
    private IlvGraphic constraintGraphicAt(IlvPoint p)
    {
        IlvTransformer t = getTransformer();
        for (IlvGraphic c : constraintGraphics)
        {
            IlvRect r = c.boundingBox(t);
            r.add(r.x - 3, r.y - 3);
            r.add(r.x + r.width + 3, r.y + r.height + 3);
            if (r.contains(p))
                return c;
        }
        return null;
    }

    public String getToolTipText(MouseEvent e)
    {
        IlvActivityGraphic g = graphicAt(e.getX(), e.getY());
        if (g != null)
            return g.getActivityRenderer().getToolTipText(g, new IlvPoint(e.getX(), e.getY()), getTransformer());
        for (IlvFixedTimeIndicator indicator : indicators)
        {
            IlvTransformer t = getTransformer();
            double x = getUnits(indicator.getTime()) * t.getx11() - getUnits(chart.getVisibleTime()) * t.getx11();
            if (Math.abs(x - e.getX()) < 4)
                return indicator.getToolTipText();
        }
        return null;
    }
}
