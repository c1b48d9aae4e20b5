// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views;

/** x' = x * x11 + x0, y' = y * y22 + y0: the chart's units to the screen's pixels. */
public class IlvTransformer
{
    /**
     * Scale and shift only; the library's transformer also has the cross terms x12 and x21.
     */
    private final double x11;
    private final double y22;
    private final double x0;
    private final double y0;

    public IlvTransformer(double x11, double y22, double x0, double y0)
    {
        this.x11 = x11;
        this.y22 = y22;
        this.x0 = x0;
        this.y0 = y0;
    }

    public double getx11()
    {
        return x11;
    }

    public void apply(IlvPoint p)
    {
        p.x = (float) (p.x * x11 + x0);
        p.y = (float) (p.y * y22 + y0);
    }

    public void apply(IlvRect r)
    {
        r.x = (float) (r.x * x11 + x0);
        r.y = (float) (r.y * y22 + y0);
        r.width = (float) (r.width * x11);
        r.height = (float) (r.height * y22);
    }

    public void inverse(IlvRect r)
    {
        r.x = (float) ((r.x - x0) / x11);
        r.y = (float) ((r.y - y0) / y22);
        r.width = (float) (r.width / x11);
        r.height = (float) (r.height / y22);
    }
}
