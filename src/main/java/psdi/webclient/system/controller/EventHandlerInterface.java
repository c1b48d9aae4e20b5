package psdi.webclient.system.controller;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;

import psdi.util.MXException;
import psdi.webclient.system.session.WebClientSession;

/**
 * The session's system event handler: it gets every event first, handles the events of the
 * session itself and throws NoSuchMethodException for the others, which the session then hands
 * to the target control and to the data bean.
 */
public interface EventHandlerInterface
{
	public void setWebClientSession(WebClientSession wcs);

	/**
	 * A NoSuchMethodException here is not an error: it means the event is not the session's, and
	 * the session passes it on.
	 */
	public int handleEvent(WebClientEvent event) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, MXException;

	public void signout() throws RemoteException, MXException;
}
