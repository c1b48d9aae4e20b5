// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt;

import java.awt.Component;

import javax.swing.JScrollPane;

public class IlvJScrollPane extends JScrollPane
{
    public IlvJScrollPane(Component view)
    {
        super(view);
    }
}
