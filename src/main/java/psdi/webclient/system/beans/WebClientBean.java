package psdi.webclient.system.beans;

import psdi.webclient.system.controller.SessionContext;
import psdi.webclient.system.session.WebClientSession;

/**
 * The base of the web client's beans: it holds the user's session that the bean works for.
 */
public class WebClientBean
{
	// what an event method returns when it handled the event
	public static final int EVENT_HANDLED = 1;

	// the session of the user that this bean works for
	protected WebClientSession clientSession = null;
	protected SessionContext sessionContext = null;
}
