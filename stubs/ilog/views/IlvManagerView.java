// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views;

import javax.swing.JComponent;

/** A component that shows the graphics of its manager. */
public class IlvManagerView extends JComponent
{
    private final IlvManager manager = new IlvManager();

    public IlvManager getManager()
    {
        return manager;
    }
}
