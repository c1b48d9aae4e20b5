/*
 * Handles clicks, row lookup and rendering for a single table cell component. A click makes the
 * owning row current and focuses the cell's control. getDisplayRow reads the parent row's
 * "displayrow" property. Rendering marks every child control changed and parks a "selectrecord"
 * event while the table's row selection is open. getTableRow casts the control's parent to
 * TableRow, so click and getDisplayRow both rely on that parent being a row.
 */
package psdi.webclient.components;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;

import psdi.util.MXException;
import psdi.webclient.controls.TableRow;
import psdi.webclient.system.controller.BaseInstance;
import psdi.webclient.system.controller.ComponentInstance;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.runtime.WebClientRuntime;

/**
 * TableCell Component
 * <p>
 * Component and Instance
 */
public class TableCell extends ComponentInstance {


//*************************************************************************************************************************************************
//* ***  Gets Table Row
//*************************************************************************************************************************************************
	
	public TableRow getTableRow() {
		// The cast throws ClassCastException when the control's parent instance is not a TableRow.
		return (TableRow) getControl().getParentInstance();
	}
	
	
//*************************************************************************************************************************************************
//* ***  Click event for this cell
//*************************************************************************************************************************************************


	public int click() throws RemoteException, MXException {
		// Passes -1 to the table's forceFocusRow before the row is made current and the control
		// focused; the meaning of -1 is decided inside the table control.
		getTableRow().getTableControl().forceFocusRow(-1);
		getTableRow().setCurrent();
		getControl().setFocus();
		(((psdi.webclient.controls.TableCell) getControl()).getRow()).getTableControl().getDataBean().getTableStateFlags().setFlag(0x400L, true);
		// Returns 1 on every path that does not throw.
		return 1;
	}


//*************************************************************************************************************************************************
//* ***  Gets displayrownum on table row
//*************************************************************************************************************************************************
	
	/** 
	 * Returns the row num from the table row
	 * This value can be negative is the row scrolled  off the edge of the table 
	 */
	public int getDisplayRow() {
		int returnVal = 0;
		try {
			String displayrow = getTableRow().getProperty("displayrow");
			// Each outcome gets its own value: "3" gives 3, "" gives -10, and a non-numeric value
			// such as "x" throws NumberFormatException, which the catch turns into 0.
			if (!displayrow.equals("")) {
				returnVal = Integer.parseInt(displayrow);
			} else {
				returnVal = -10;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			returnVal = 0;
		}
		
		return returnVal;
	}

	
//*************************************************************************************************************************************************
//* ***  Render Table cell
//*************************************************************************************************************************************************
	
	/** 
	 * Render table cell
	 * 1. Sets childs to changed always
	 */
	public int render() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		
		// A null child list skips the loop and goes straight to rendering.
		List<BaseInstance> controlChildren = getControl().getChildren();
		ControlInstance child = null;
		if (controlChildren != null) {
			Iterator<BaseInstance> childIterator = controlChildren.iterator();
			while (childIterator.hasNext()) {
				child = (ControlInstance) childIterator.next();
				// Every child is flagged changed, so all of them are re-rendered each time the
				// cell renders.
				child.setChangedFlag();
				// Restores an event parked by an earlier render, so the check below always sees
				// the child's real event.
				if (!WebClientRuntime.isNull(child.getProperty("storedevent"))) {
					child.setProperty("mxevent", child.getProperty("storedevent"));
				}
				// While row selection is open, a "selectrecord" child gets its event parked in
				// "storedevent" and blanked, and "hl" is stripped from the cell's css class; once
				// selection closes, the restore above puts the event back.
				if (child.getProperty("mxevent").equals("selectrecord") && ((psdi.webclient.controls.TableCell) getControl()).getTable().isTableSelectRowsOpen().equals("true")) {
					setProperty("cssclass", WebClientRuntime.replaceString(getProperty("cssclass"), "hl", ""));
					child.setProperty("storedevent", child.getProperty("mxevent"));
					child.setProperty("mxevent", "");
				}
			}			
		}		
		// The parent render runs only after the children's flags and events are updated.
		return super.render();		
	}

}
