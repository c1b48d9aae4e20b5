/*
 * Stands in for a data row that has no real cells. Rendering and both createCell overloads only
 * report success, and TableDataRow.renderDataRow records this type's row number as the table
 * body's data row number. Only click does real work.
 */
package psdi.webclient.controls;

import java.lang.reflect.InvocationTargetException;

import psdi.util.MXException;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;

/**
 * Dynamic table rows
 */
public class TableDataRowMock extends TableDataRow {
	public int render() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		return 1;
	}

	boolean createCell(ControlInstance column) {
		return true;
	}

	boolean createCell(ControlInstance column, ControlInstance childControl) {
		return true;
	}

	public int click() throws MXException {
		WebClientSession wcs = getWebClientSession();
		WebClientEvent event = wcs.getCurrentEvent();
		String mxEvent = event.getValueString();
		if (!WebClientRuntime.isNull(mxEvent)) {
			String[] eventinfo = WebClientRuntime.parseParamForRow(wcs, mxEvent);

			// This just selects the row
			if (eventinfo[0].equalsIgnoreCase("setcurrent")) {
				// A setcurrent event is handled here and not forwarded; the inherited setCurrent
				// also flags this row as current.
				setCurrent();
				return 1;
			}

			// forward the event for the given row
			WebClientEvent wce = new WebClientEvent(eventinfo[0], getId(), "", eventinfo[1], event
					.getAdditionalEvent(), event.getAdditionalEventValue(), event.getUniqueId(), wcs);
			// The second parsed entry is taken as the row number, so a non-numeric entry makes
			// parseInt throw.
			wce.setRow(Integer.parseInt(eventinfo[1]));
			return wcs.handleEvent(wce);
		} else {
			return 2;
		}
	}
}
