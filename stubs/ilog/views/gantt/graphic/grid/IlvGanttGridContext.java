// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.graphic.grid;

import ilog.views.IlvTransformer;
import ilog.views.gantt.graphic.IlvTimeConverter;

/** What a grid draws with: the sheet's time converter and transformer. */
public class IlvGanttGridContext
{
    private final IlvTimeConverter converter;
    private final IlvTransformer transformer;

    public IlvGanttGridContext(IlvTimeConverter converter, IlvTransformer transformer)
    {
        this.converter = converter;
        this.transformer = transformer;
    }

    public IlvTimeConverter getTimeConverter()
    {
        return converter;
    }

    public IlvTransformer getTransformer()
    {
        return transformer;
    }
}
