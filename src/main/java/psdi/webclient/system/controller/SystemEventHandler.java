package psdi.webclient.system.controller;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;

import org.w3c.dom.Element;

import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.webclient.system.runtime.AppDescriptor;
import psdi.webclient.system.runtime.ControlDescriptor;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;

/**
 * The session's default system event handler (property webclient.systemeventhandler). It handles
 * the events of the session itself, each by the public method of this class named after it:
 * loadapp, changeapp, startcenter, longopcheck and signout. For any other event it throws
 * NoSuchMethodException, and the session passes the event to its target control, whose method
 * of that name runs, and failing that to the data bean of the control.
 */
public class SystemEventHandler implements EventHandlerInterface
{
	private WebClientSession wcs;

	public void setWebClientSession(WebClientSession wcs)
	{
		this.wcs = wcs;
	}

	public int handleEvent(WebClientEvent event) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, MXException
	{
		// The event type must be the exact name of a public method without arguments; any other
		// type throws NoSuchMethodException, which sends the event on to its target control.
		Method method = getClass().getMethod(event.getType(), (Class[]) null);
		// only the event methods of this class, not those every object has
		if (method.getDeclaringClass() == Object.class || (method.getReturnType() != int.class && method.getReturnType() != void.class))
			throw new NoSuchMethodException(event.getType());
		try
		{
			Object ret = method.invoke(this, (Object[]) null);
			// Marked processed only once the method has returned; a method that throws leaves the
			// event unprocessed.
			event.setProcessed();
			// A void method gives null, which counts as 1; an int method returns its own value.
			return ret == null ? 1 : ((Integer) ret).intValue();
		}
		catch (InvocationTargetException e)
		{
			// An MXException cause is unwrapped so that the caller gets the application message;
			// any other cause stays wrapped.
			if (e.getTargetException() instanceof MXException)
				throw (MXException) e.getTargetException();
			throw e;
		}
	}

	/**
	 * Opens the application named by the event value on top of the session's applications.
	 */
	public int loadapp() throws MXException
	{
		openApp(wcs.getCurrentEvent().getValueString());
		return 1;
	}

	/**
	 * Shows the warnings that the session's beans gathered, each in a message box.
	 */
	public int showwarnings() throws MXException
	{
		while (wcs.hasWarnings())
			wcs.showMessageBox(wcs.getCurrentEvent(), wcs.getWarnings().remove(0));
		return 1;
	}

	/**
	 * Opens the application named by the event value in place of the current one, which is
	 * closed once the new one has opened; an application that cannot be opened leaves the current
	 * one in place, where the refusal is shown.
	 */
	public int changeapp() throws MXException
	{
		String appName = wcs.getCurrentEvent().getValueString();
		AppInstance current = wcs.getCurrentApp();
		// The current application is taken off first, so that the new one opens on what lay below
		// it.
		if (current != null)
			wcs.getAppStack().pop();
		try
		{
			openApp(appName);
		}
		catch (MXException e)
		{
			if (current != null)
				wcs.pushApp(current);
			throw e;
		}
		if (current != null)
			current.close();
		return 1;
	}

	/**
	 * Goes back to the start application (webclient.startapp).
	 */
	public int startcenter() throws MXException
	{
		String startApp = WebClientRuntime.getWebClientProperty("webclient.startapp", "startcntr");
		// Every application leaves the stack first, so the start application ends up alone on it.
		wcs.clearStack();
		openApp(startApp);
		return 1;
	}

	/**
	 * The poll of the long operation wait dialog: once the session's long operation has ended,
	 * it is marked checked and cleaned up, which closes the dialog and calls the bean's method
	 * again through the event that started it (now seeing the operation completed).
	 */
	public int longopcheck()
	{
		if (wcs.hasLongOpStarted() && wcs.hasQueryLongOpCompleted())
		{
			wcs.setLongOpChecked(true);
			wcs.longOpCleanup();
		}
		return 1;
	}

	/**
	 * Sends the browser to the logout page (webclient.logoutpage), which ends the user's HTTP
	 * session and with it the web client sessions and the connection to the server.
	 */
	public void signout() throws RemoteException, MXException
	{
		String logoutPage = WebClientRuntime.getWebClientProperty("webclient.logoutpage", wcs.getRequest().getContextPath() + "/webclient/login/logout.jsp");
		// no event after this one
		wcs.getEventQueue().clear();
		try
		{
			wcs.getResponse().sendRedirect(logoutPage);
		}
		catch (IOException e)
		{
			// A redirect that cannot be sent is printed, not thrown; the queue stays cleared.
			e.printStackTrace();
		}
	}

	/**
	 * Makes the application instance from its presentation, puts it on the session's stack,
	 * builds its pages and sends it the instantiatedatasrc and initialize events, so that its data
	 * beans are made (the application's set first) and its controls set up; its pages are then
	 * drawn in full at the next render.
	 */
	private AppInstance openApp(String appName) throws MXException
	{
		// A name that WebClientRuntime.isNull accepts is refused before any lookup.
		if (WebClientRuntime.isNull(appName))
			throw new MXApplicationException("system", "noapp");
		WebClientRuntime wcr = WebClientRuntime.getWebClientRuntime();
		AppDescriptor ad = wcr.getAppDescriptor(appName, wcs);
		if (ad == null)
			throw new MXApplicationException("system", "noapp", new Object[] { appName });
		Element presentation = ad.getPresentationElement();
		ControlDescriptor cd = wcr.getControlDescriptor(presentation.getTagName());
		// A tag with no descriptor, or one whose instance is no application, is refused as noapp.
		ControlInstance instance = cd == null ? null : cd.getInstance(wcs, presentation);
		if (!(instance instanceof AppInstance))
			throw new MXApplicationException("system", "noapp", new Object[] { appName });
		AppInstance app = (AppInstance) instance;
		// Pushed before it is initialized, so it is the session's current application during its
		// own setup.
		wcs.pushApp(app);
		// controls such as tree nodes read the session's design mode from the application
		app.put("designmode", Boolean.toString(wcs.getDesignmode()));
		app.initialize(wcs, ad);
		app.broadcastEvent(new WebClientEvent("instantiatedatasrc", app.getId(), null, wcs));
		// the application's bean may refuse its start (its initialize throws): the application is
		// closed again and the refusal thrown, to be shown
		try
		{
			if (app.getAppBean() != null)
				app.getAppBean().getMboSet();
		}
		catch (MXException | RemoteException e)
		{
			wcs.popApp();
			// A remote failure is wrapped as system/remoteexception, so callers handle only
			// MXException.
			throw e instanceof MXException ? (MXException) e : new MXSystemException("system", "remoteexception", e);
		}
		app.broadcastEvent(new WebClientEvent("initialize", app.getId(), null, wcs));
		// its new pages are drawn in full; the application itself renders through its current
		// page, so it is not marked (that would mark every control below it on every render)
		app.setNeedsRender(false);
		return app;
	}
}
