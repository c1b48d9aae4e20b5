package psdi.webclient.system.controller;

import psdi.util.MXException;

/**
 * Shortcuts of the beans to their event's session: message boxes and events sent on.
 */
public class Utility
{
	/**
	 * Shows the exception's message in the page of the event.
	 */
	public static void showMessageBox(WebClientEvent event, MXException e)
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
	 * Hands the event to its session, which sends it to its target as a user's event is sent.
	 */
	public static int sendEvent(WebClientEvent event)
	{
		return event.getWebClientSession().handleEvent(event);
	}
}
