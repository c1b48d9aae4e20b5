// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.graphic.renderer;

/** A summary: its main bar with a symbol at each end. */
public class IlvActivitySummary extends IlvActivityCompositeRenderer
{
    public void setMainBar(IlvActivityRenderer renderer)
    {
        // Each call here adds one more renderer, so setting the main bar twice draws both; the
        // library replaces the earlier one.
        addRenderer(renderer);
    }

    public void setStartSymbol(IlvActivityRenderer renderer)
    {
        addRenderer(renderer);
    }

    public void setEndSymbol(IlvActivityRenderer renderer)
    {
        addRenderer(renderer);
    }
}
