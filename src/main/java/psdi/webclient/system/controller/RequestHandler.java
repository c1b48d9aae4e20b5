package psdi.webclient.system.controller;

/**
 * Helpers that beans call to act on the page of the current request.
 */
public class RequestHandler
{
	/**
	 * Opens the dialog of the id in the session's current application.
	 */
	public static void showDialog(SessionContext sc, String dialogId)
	{
		// The dialog opens in whichever application is current at the time of the call.
		sc.getMasterInstance().loadDialog(dialogId);
	}

	/**
	 * The handler of the dialog of the id in the session's current application (or the
	 * libraries), or null where there is none.
	 */
	public static ControlHandler findDialog(SessionContext sc, String dialogId)
	{
		// Searched in the current application and the libraries at call time; only a found dialog
		// gives a handler.
		ControlInstance ci = sc.getMasterInstance().findDialog(dialogId);
		return ci == null ? null : ci.getAdaptorInstance();
	}

	/**
	 * The handler of the control of the id on the session's current page, or null.
	 */
	public static ControlHandler findHandler(SessionContext sc, String controlId)
	{
		// Searched only on the current page of the current application.
		ControlInstance ci = sc.getMasterInstance().findControl(controlId);
		return ci == null ? null : ci.getAdaptorInstance();
	}
}
