package psdi.webclient.system.controller;

import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

/**
 * Thrown by a bean when an action needs an electronic signature: the session keeps it on the
 * application and opens the signature login dialog for the option named in it.
 */
public class ESigLoginException extends MXException
{
	/**
	 * The event and bean are not kept. Only the option goes into the message.
	 */
	public ESigLoginException(WebClientEvent event, String option, DataBean bean)
	{
		super("signature", "esiglogin", new Object[] { option });
	}
}
