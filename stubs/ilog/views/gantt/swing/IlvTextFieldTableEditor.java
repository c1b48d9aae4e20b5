// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.swing;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/** The text field that edits a table cell. */
public class IlvTextFieldTableEditor extends DefaultCellEditor
{
    private final JTextField field;

    public IlvTextFieldTableEditor()
    {
        this(new JTextField());
    }

    private IlvTextFieldTableEditor(JTextField field)
    {
        super(field);
        this.field = field;
    }

    public void addFocusListener(java.awt.event.FocusListener l)
    {
        field.addFocusListener(l);
    }

    public java.awt.Rectangle getBounds()
    {
        return field.getBounds();
    }

    public String getText()
    {
        return field.getText();
    }
}
