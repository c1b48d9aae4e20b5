// Stand-in for outside code: an activity of a Gantt/chart rendering library that no package
// registry serves.
package ilog.views.gantt;

import java.util.Date;

public interface IlvActivity extends IlvHierarchyNode
{
    Date getStartTime();

    Date getEndTime();

    void setStartTime(Date start);

    void setEndTime(Date end);

    IlvDuration getDuration();

    IlvTimeInterval getTimeInterval();

    void setTimeInterval(IlvTimeInterval interval);
}
