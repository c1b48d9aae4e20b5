// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
// A chart of rows: a table of the rows on the left, and on the right a time scale over a sheet
// that draws each row's bars, in a split pane. The time scale and sheet show the visible interval,
// which a scroll bar moves; the sheet is drawn again on the model's activity and constraint events.
// The selection listeners are told of each row's node, and each other object, whose selection
// changes.
package ilog.views.gantt;

import ilog.views.gantt.event.ActivitiesInsertedEvent;
import ilog.views.gantt.event.ActivitiesRemovedEvent;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.event.ActivityHierarchyListener;
import ilog.views.gantt.event.ActivityListener;
import ilog.views.gantt.event.ActivityMovedEvent;
import ilog.views.gantt.event.ActivityTimeIntervalEvent;
import ilog.views.gantt.event.ChartDividerEvent;
import ilog.views.gantt.event.ChartDividerListener;
import ilog.views.gantt.event.ConstraintEvent;
import ilog.views.gantt.event.ConstraintListener;
import ilog.views.gantt.event.SelectionEvent;
import ilog.views.gantt.event.SelectionListener;
import ilog.views.gantt.event.TimeScrollListener;
import ilog.views.gantt.event.VisibleDurationChangedEvent;
import ilog.views.gantt.event.VisibleTimeChangedEvent;
import ilog.views.gantt.graphic.IlvGanttSheet;
import ilog.views.gantt.scale.IlvGanttTimeScale;
import ilog.views.gantt.scale.IlvTimeScale;
import ilog.views.gantt.swing.IlvJTable;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;

public abstract class IlvHierarchyChart extends JPanel
{
    private IlvGanttModel model;
    private final List<IlvHierarchyNode> rows = new ArrayList<IlvHierarchyNode>();
    private final List<Integer> levels = new ArrayList<Integer>();
    private int rowHeight = 20;
    private Date visibleTime = new Date();
    private IlvDuration visibleDuration = new IlvDuration(7 * IlvDuration.ONE_DAY.getMillis());
    private final IlvJTable table;
    private final JScrollPane tableScroll;
    private final IlvGanttSheet sheet;
    private IlvTimeScale timeScale;
    private final IlvJScrollGanttSheet right = new IlvJScrollGanttSheet();
    private final JScrollBar timeBar = new JScrollBar(JScrollBar.HORIZONTAL, 0, 24, -24 * 365, 24 * 365);
    private final JSplitPane split;
    private final List<ChartDividerListener> dividerListeners = new ArrayList<ChartDividerListener>();
    private final List<TimeScrollListener> scrollListeners = new ArrayList<TimeScrollListener>();
    private final List<SelectionListener> selectionListeners = new ArrayList<SelectionListener>();
    private final List<Object> selected = new ArrayList<Object>();
    private boolean scrolling;
    private final Listener listener = new Listener();

    protected IlvHierarchyChart()
    {
        super(new BorderLayout());
        table = new IlvJTable(this);
        table.setRowHeight(rowHeight);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        tableScroll = new JScrollPane(table);
        sheet = new IlvGanttSheet(this);
        setTimeScale(new IlvGanttTimeScale());
        right.add(sheet, BorderLayout.CENTER);
        right.add(timeBar, BorderLayout.SOUTH);
        split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tableScroll, right);
        split.setDividerLocation(300);
        split.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, e -> {
            for (ChartDividerListener l : new ArrayList<ChartDividerListener>(dividerListeners))
                l.chartDividerLocationChanged(new ChartDividerEvent(this, split.getDividerLocation()));
        });
        add(split, BorderLayout.CENTER);
        tableScroll.getViewport().addChangeListener(e -> sheet.repaint());
        table.getSelectionModel().addListSelectionListener(e -> {
            sheet.selectRows();
            for (int i = 0; i < rows.size(); i++)
                select(rows.get(i), table.isRowSelected(i));
        });
        timeBar.addAdjustmentListener(e -> {
            if (!scrolling)
                setVisibleTime(new Date(timeBarOrigin + e.getValue() * 3600000L), e.getValueIsAdjusting());
        });
    }

    private long timeBarOrigin = System.currentTimeMillis();

    /** The nodes under the root that this chart shows as rows, in the order of the model. */
    protected abstract IlvHierarchyNode getRootNode();

    public IlvGanttModel getGanttModel()
    {
        return model;
    }

    public void setGanttModel(IlvGanttModel model)
    {
        if (this.model != null)
        {
            this.model.removeActivityListener(listener);
            this.model.removeActivityHierarchyListener(listener);
            this.model.removeConstraintListener(listener);
        }
        this.model = model;
        if (model != null)
        {
            model.addActivityListener(listener);
            model.addActivityHierarchyListener(listener);
            model.addConstraintListener(listener);
        }
        expandAllRows();
    }

    /** Shows every node of the model as a row, each below its parent. */
    public void expandAllRows()
    {
        rows.clear();
        levels.clear();
        if (model != null && getRootNode() != null)
            addRows(getRootNode(), 0);
        table.rowsChanged();
        sheet.rowsChanged();
    }

    private void addRows(IlvHierarchyNode node, int level)
    {
        rows.add(node);
        levels.add(level);
        for (int i = 0; i < model.getChildCount(node); i++)
            addRows(model.getChild(node, i), level + 1);
    }

    public int getRowCount()
    {
        return rows.size();
    }

    public IlvHierarchyNode getRow(int index)
    {
        return index < 0 || index >= rows.size() ? null : rows.get(index);
    }

    public int getRowLevel(int index)
    {
        return levels.get(index);
    }

    public int getRowIndex(IlvHierarchyNode node)
    {
        return rows.indexOf(node);
    }

    /** The vertical scroll of the rows, in pixels. */
    public int getRowScroll()
    {
        return tableScroll.getViewport().getViewPosition().y;
    }

    public IlvJTable getTable()
    {
        return table;
    }

    public IlvGanttSheet getGanttSheet()
    {
        return sheet;
    }

    public void setGanttSheetVisible(boolean visible)
    {
        right.setVisible(visible);
        split.setRightComponent(visible ? right : null);
    }

    public IlvTimeScale getTimeScale()
    {
        return timeScale;
    }

    public void setTimeScale(IlvTimeScale scale)
    {
        if (timeScale != null)
            right.remove(timeScale);
        timeScale = scale;
        scale.setChart(this);
        right.add(scale, BorderLayout.NORTH);
        revalidate();
    }

    public int getRowHeight()
    {
        return rowHeight;
    }

    public void setRowHeight(int height)
    {
        rowHeight = height;
        table.setRowHeight(height);
        sheet.rowsChanged();
    }

    public void setDividerLocation(int location)
    {
        split.setDividerLocation(location);
    }

    public int getDividerLocation()
    {
        return split.getDividerLocation();
    }

    public void addChartDividerListener(ChartDividerListener l)
    {
        dividerListeners.add(l);
    }

    public void removeChartDividerListener(ChartDividerListener l)
    {
        dividerListeners.remove(l);
    }

    public void addTimeScrollListener(TimeScrollListener l)
    {
        scrollListeners.add(l);
    }

    public void removeTimeScrollListener(TimeScrollListener l)
    {
        scrollListeners.remove(l);
    }

    public void addSelectionListener(SelectionListener l)
    {
        selectionListeners.add(l);
    }

    public boolean isSelected(Object object)
    {
        return selected.contains(object);
    }

    /** Selects or deselects the object, telling the selection listeners when its selection changes. */
    public void select(Object object, boolean select)
    {
        if (select == selected.contains(object))
            return;
        if (select)
            selected.add(object);
        else
            selected.remove(object);
        for (SelectionListener l : new ArrayList<SelectionListener>(selectionListeners))
            l.selectionChanged(new SelectionEvent(object, select));
    }

    public void deSelectAll()
    {
        for (Object object : new ArrayList<Object>(selected))
            select(object, false);
    }

    public Date getVisibleTime()
    {
        return visibleTime;
    }

    public void setVisibleTime(Date time)
    {
        setVisibleTime(time, false);
    }

    private void setVisibleTime(Date time, boolean adjusting)
    {
        if (time.equals(visibleTime) && !adjusting)
            return;
        visibleTime = time;
        scrolling = true;
        timeBarOrigin = time.getTime() - timeBar.getValue() * 3600000L;
        scrolling = false;
        repaintTime();
        for (TimeScrollListener l : new ArrayList<TimeScrollListener>(scrollListeners))
            l.visibleTimeChanged(new VisibleTimeChangedEvent(this, time, adjusting));
    }

    public IlvDuration getVisibleDuration()
    {
        return visibleDuration;
    }

    public void setVisibleDuration(IlvDuration duration)
    {
        if (duration.getMillis() <= 0 || duration.getMillis() == visibleDuration.getMillis())
            return;
        visibleDuration = duration;
        timeBar.setVisibleAmount((int) Math.max(1, duration.getMillis() / 3600000L));
        repaintTime();
        for (TimeScrollListener l : new ArrayList<TimeScrollListener>(scrollListeners))
            l.visibleDurationChanged(new VisibleDurationChangedEvent(this, duration));
    }

    public void setVisibleInterval(Date time, IlvDuration duration)
    {
        setVisibleTime(time);
        setVisibleDuration(duration);
    }

    public IlvTimeInterval getVisibleInterval()
    {
        return new IlvTimeInterval(visibleTime, visibleDuration);
    }

    /**
     * The step count is ignored in this stub, so visible interval changes always happen at once,
     * unlike the library's chart, which animates them over the given number of steps.
     */
    public void setVisibleIntervalAnimationSteps(int steps)
    {
    }

    private void repaintTime()
    {
        sheet.repaint();
        timeScale.repaint();
    }

    /** Gives the activity its new times, telling the model's listeners before and after. */
    public void changeTimeInterval(IlvActivity activity, IlvTimeInterval interval)
    {
        IlvTimeInterval old = activity.getTimeInterval();
        model.fireActivityEvent(new ActivityTimeIntervalEvent(activity, old, interval, true));
        activity.setTimeInterval(interval);
        model.fireActivityEvent(new ActivityTimeIntervalEvent(activity, old, interval, false));
    }

    private class Listener implements ActivityListener, ActivityHierarchyListener, ConstraintListener
    {
        public void activityChanged(ActivityEvent event)
        {
            table.repaint();
            sheet.repaint();
        }

        public void activitiesInserted(ActivitiesInsertedEvent event)
        {
            expandAllRows();
        }

        public void activitiesRemoved(ActivitiesRemovedEvent event)
        {
            expandAllRows();
        }

        public void activityMoved(ActivityMovedEvent event)
        {
            expandAllRows();
        }

        /**
         * A constraint added or removed: the sheet's graphics made again, its line with them; a
         * removed one is no longer selected.
         */
        public void constraintChanged(ConstraintEvent event)
        {
            if (!model.contains((IlvConstraint) event.getSource()))
                select(event.getSource(), false);
            sheet.rowsChanged();
        }
    }
}
