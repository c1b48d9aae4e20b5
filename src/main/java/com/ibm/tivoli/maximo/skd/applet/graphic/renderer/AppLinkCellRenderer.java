/*
 * Renders a Gantt table cell as a label with the cell text and a menu image, painted with the
 * table's background for the current selection state. A null or empty value gives a bare label
 * with no icon. For an unselected row, the row object is first passed to
 * setColorsForPendingReforecast; if that returns true, the label is returned with its colors and
 * the table background is not applied.
 */
package com.ibm.tivoli.maximo.skd.applet.graphic.renderer;

import com.ibm.tivoli.maximo.skd.applet.CustomActivityColumn;
import com.ibm.tivoli.maximo.skd.applet.Viewer;
import com.ibm.tivoli.maximo.skd.applet.util.ImageUtilities;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;

import ilog.views.gantt.swing.IlvJTable;

import java.awt.Component;
import java.awt.ComponentOrientation;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class AppLinkCellRenderer extends SKDDefaultTableCellRenderer {

	public AppLinkCellRenderer() {
		super();
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		JLabel comp = (JLabel) super.getTableCellRendererComponent(table,
				value, isSelected, hasFocus, row, column);

		// The table must be an IlvJTable or this cast throws. node stays null for columns that are
		// not a CustomActivityColumn, and it is still passed to setColorsForPendingReforecast.
		Object cac = ((IlvJTable) table).getTableColumn(column);
		Object node = null;
		if (cac instanceof CustomActivityColumn) {
			node = ((CustomActivityColumn) cac).getGanttConfiguration().getRow(
					row);
		}

		String label = (value == null) ? "" : value.toString();
		if (label.equals("")) {

			if (!isSelected) {
				if (setColorsForPendingReforecast(node)){
					return comp;
				}
				
				comp.setBackground(getTableBackground(table, isSelected));
				this.setBackground(getTableBackground(table, isSelected));
			} else {
				comp.setBackground(getTableBackground(table, isSelected));
				this.setBackground(getTableBackground(table, isSelected));
			}
			comp.setIcon(null);
			this.setIcon(null);
			return comp;
		}

		SKDUtility skdu = SKDUtility.getSKDUtility();
		// Orientation and text position are set as a pair so the icon follows the text in reading
		// order: right-to-left puts the text to the right of the icon, and left-to-right puts it
		// to the left.
		if (skdu.isGUIMirrored()) {
			comp.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		} else {
			comp.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		}

		comp.setText(label.toString());
		comp.setIcon(null);
		if (skdu.isGUIMirrored()) {
			comp.setHorizontalTextPosition(SwingConstants.RIGHT);
		} else {
			comp.setHorizontalTextPosition(SwingConstants.LEFT);
		}

		comp.setFont(table.getFont());
		// An unselected cell gets the image only as its disabled icon, which a Swing label shows
		// only while disabled, so the image normally appears on the selected row alone.
		if (!isSelected) {
			comp.setDisabledIcon(ImageUtilities.getIcon(Viewer.class,
					"/com/ibm/tivoli/maximo/skd/applet/images/img_menu.gif"));
		} else {
			comp.setIcon(ImageUtilities.getIcon(Viewer.class,
					"/com/ibm/tivoli/maximo/skd/applet/images/img_menu.gif"));
		}

		if (!isSelected) {
			if (setColorsForPendingReforecast(node)){
				return comp;
			}
			
			this.setBackground(getTableBackground(table, isSelected));
			comp.setBackground(getTableBackground(table, isSelected));
			return comp;
		} else {
			comp.setBackground(getTableBackground(table, isSelected));
			this.setBackground(getTableBackground(table, isSelected));
			return comp;
		}
	}

}
