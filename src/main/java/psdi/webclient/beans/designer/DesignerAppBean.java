package psdi.webclient.beans.designer;

import java.rmi.RemoteException;

import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;

/**
 * The application designer: its records are the applications (MAXAPPS); the application of the
 * current record is shown on the canvas, a design-mode session of the user's own session (the
 * page opened with designmode=true), whose controls the designer selects and edits.
 */
public class DesignerAppBean extends AppBean
{
	// id of the canvas control selected, null when none is
	private String currentControlId;
	// the canvas holds changes not yet saved
	private boolean modified;

	/**
	 * The application open on the canvas, or null before the canvas has opened one.
	 */
	private AppInstance getCanvasApp()
	{
		// This is null until the user's session has opened a design-mode session.
		WebClientSession designSession = clientSession.getDesignModeWebClientSession();
		return designSession == null ? null : designSession.getCurrentApp();
	}

	/**
	 * The control of the canvas with this id, or null.
	 */
	public ControlInstance getDesignControl(String id)
	{
		// The result is null when the canvas has no application open or the id is empty.
		if (getCanvasApp() == null || WebClientRuntime.isNull(id))
		{
			return null;
		}
		return clientSession.getDesignModeWebClientSession().getControlInstance(id);
	}

	/**
	 * The control selected on the canvas, or null.
	 */
	public ControlInstance getCurrentControl()
	{
		// The id is looked up on every call, so a control gone from the canvas gives null.
		return getDesignControl(currentControlId);
	}

	/**
	 * The canvas is drawn in full at its next request.
	 */
	public void setRefreshCanvas()
	{
		AppInstance canvasApp = getCanvasApp();
		if (canvasApp != null && canvasApp.getCurrentPage() != null)
		{
			// Only the canvas's current page is marked for a full render.
			canvasApp.getCurrentPage().setNeedsRender(true);
		}
	}

	public void setModifiedFlag(boolean modified)
	{
		this.modified = modified;
	}

	/**
	 * Going to the workspace tab opens the application of the current record on the canvas,
	 * unless the canvas holds it already; nothing is selected on a canvas newly opened.
	 */
	public void gotoTab(WebClientSession wcs, String tab)
	{
		super.gotoTab(wcs, tab);
		String appName = getString("app");
		// This acts only on the "insert" tab and when the current record names an application.
		if (!"insert".equals(tab) || WebClientRuntime.isNull(appName))
		{
			return;
		}
		WebClientSession designSession = clientSession.getDesignModeWebClientSession();
		if (designSession == null)
		{
			return;
		}
		AppInstance canvasApp = designSession.getCurrentApp();
		// The names are compared ignoring case. The same application keeps its canvas and its
		// selection.
		if (canvasApp != null && canvasApp.getId().equalsIgnoreCase(appName))
		{
			return;
		}
		// The design session answers on the user's current request and response.
		designSession.setRequest(clientSession.getRequest());
		designSession.setResponse(clientSession.getResponse());
		designSession.handleEvent(new WebClientEvent("changeapp", null, appName.toLowerCase(), designSession));
		// The old id belongs to the application that was on the canvas before.
		currentControlId = null;
	}

	/**
	 * The "selectcontrol" event of the canvas: the event value is the id of the control picked.
	 * It becomes the selected control, and an open control properties dialog shows its
	 * properties.
	 */
	public int selectcontrol() throws MXException, RemoteException
	{
		String id = clientSession.getCurrentEvent().getValueString();
		ControlInstance control = getDesignControl(id);
		// An id not on the canvas throws, and the selection stays as it was.
		if (control == null)
		{
			throw new MXApplicationException("designer", "nocontrol", new Object[] { id });
		}
		// The old control is unmarked before the new one is marked, so only one control shows as
		// selected.
		ControlInstance previous = getCurrentControl();
		if (previous != null)
		{
			previous.setDesignerSelected(false);
			previous.setReRenderFlags();
		}
		control.setDesignerSelected(true);
		control.setReRenderFlags();
		currentControlId = id;
		setRefreshCanvas();

		DataBean properties = app.getDataBean("controlproperties");
		// Only an open control properties dialog of this type is updated.
		if (properties instanceof ControlPropertiesBean)
		{
			((ControlPropertiesBean) properties).setProperties(control);
		}
		return 1;
	}
}
