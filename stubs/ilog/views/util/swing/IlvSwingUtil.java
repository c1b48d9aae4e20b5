// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.util.swing;

import java.awt.Component;
import java.awt.ComponentOrientation;

public class IlvSwingUtil
{
    public static void updateComponentTreeOrientation(Component component, ComponentOrientation orientation)
    {
        component.applyComponentOrientation(orientation);
    }
}
