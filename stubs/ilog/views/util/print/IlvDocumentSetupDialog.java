// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.util.print;

import java.awt.Frame;

import javax.swing.JDialog;

/** The dialog of a printed document's page setup. */
public class IlvDocumentSetupDialog extends JDialog
{
    public IlvDocumentSetupDialog(Frame owner)
    {
        super(owner, true);
    }
}
