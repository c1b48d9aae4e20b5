// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt;

import ilog.views.gantt.event.TimeChangedEvent;
import ilog.views.gantt.event.TimeScrollListener;
import ilog.views.gantt.event.VisibleDurationChangedEvent;
import ilog.views.gantt.event.VisibleTimeChangedEvent;

import java.util.ArrayList;
import java.util.List;

/** Keeps the visible time and duration of its charts the same: a change in one goes to the others. */
public class IlvTimeScrollController
{
    private final List<IlvHierarchyChart> charts = new ArrayList<IlvHierarchyChart>();

    public void addTimeScrollable(IlvHierarchyChart chart)
    {
        if (!charts.isEmpty())
            chart.setVisibleInterval(charts.get(0).getVisibleTime(), charts.get(0).getVisibleDuration());
        charts.add(chart);
        chart.addTimeScrollListener(new TimeScrollListener()
        {
            public void visibleTimeChanged(VisibleTimeChangedEvent event)
            {
                for (IlvHierarchyChart other : charts)
                    if (other != chart)
                        other.setVisibleTime(event.getTime());
            }

            public void visibleDurationChanged(VisibleDurationChangedEvent event)
            {
                for (IlvHierarchyChart other : charts)
                    if (other != chart)
                        other.setVisibleDuration(event.getDuration());
            }

            public void minVisibleTimeChanged(TimeChangedEvent event)
            {
            }

            public void maxVisibleTimeChanged(TimeChangedEvent event)
            {
            }
        });
    }
}
