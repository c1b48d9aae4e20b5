package psdi.webclient.system.controller;

import java.rmi.RemoteException;

import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.session.WebClientSession;

/**
 * Helpers of the beans: message boxes, the data beans of the current application and events sent
 * at once.
 */
public class Utility
{
	/**
	 * Shows a message box with the title and text, with the buttons of the flags.
	 */
	public static void showMessageBox(WebClientEvent event, String title, String text, int flags)
	{
		// The box belongs to the session of the event, whatever application is current.
		event.getWebClientSession().showMessageBox(event, title, text, flags);
	}

	/**
	 * Shows the message of the exception.
	 */
	public static void showMessageBox(WebClientEvent event, MXException e)
	{
		event.getWebClientSession().showMessageBox(event, e);
	}

	/**
	 * Shows the message of a failed remote call.
	 */
	public static void showMessageBox(WebClientEvent event, RemoteException e)
	{
		event.getWebClientSession().showMessageBox(event, e);
	}

	/**
	 * Shows the message of the message group and key in the page of the event.
	 */
	public static void showMessageBox(WebClientEvent event, String group, String key, String[] params)
	{
		event.getWebClientSession().showMessageBox(event, group, key, params);
	}

	/**
	 * The data bean of the id in the session's current application.
	 */
	public static DataBean getDataBean(SessionContext sc, String beanId)
	{
		// The bean is searched in the current application at call time.
		return sc.getMasterInstance().getDataBean(beanId);
	}

	/**
	 * The data bean that the control reads: that of its data source, else the current
	 * application's.
	 */
	public static DataBean getDataSource(SessionContext sc, ControlHandler control)
	{
		// A null control, an empty datasrc, or an id that names no bean all fall back to the
		// current application's bean.
		String datasrc = control == null ? null : control.getProperty("datasrc");
		DataBean bean = datasrc == null || datasrc.length() == 0 ? null : getDataBean(sc, datasrc);
		return bean != null ? bean : sc.getMasterInstance().getCurrentApp().getAppBean();
	}

	/**
	 * Handles the event at once, as a request would.
	 */
	public static int sendEvent(WebClientEvent event)
	{
		WebClientSession wcs = event.getWebClientSession();
		// Handled before this returns; the result is the handler's own return value.
		return wcs.handleEvent(event);
	}

	/**
	 * Handles the event of the type at the target, with the value, at once.
	 */
	public static int sendEvent(SessionContext sc, String targetId, String eventType, String value)
	{
		// When the system handler has no method of the type, the control of targetId gets the
		// event.
		return sendEvent(new WebClientEvent(eventType, targetId, value, sc));
	}

	/**
	 * Runs the OK of the session's current dialog (its bean's method of the event's value), as
	 * its OK button does.
	 */
	public static boolean handleDialogOK(SessionContext sc) throws java.rmi.RemoteException
	{
		// A remote failure in the dialog's bean reaches the caller as a RemoteException.
		return sc.getMasterInstance().handleDialogOK(false);
	}

	/**
	 * Adds the warnings to those that the session shows after the event.
	 */
	public static void addMXWarnings(SessionContext sc, MXException[] warnings)
	{
		// These are only added here; they are shown after the event, one box each, as showwarnings
		// does.
		sc.getMasterInstance().addMXWarnings(warnings);
	}
}
