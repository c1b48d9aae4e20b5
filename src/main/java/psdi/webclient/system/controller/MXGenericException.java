package psdi.webclient.system.controller;

import psdi.util.MXException;

/**
 * An exception that has already been dealt with where it arose: the session shows no message
 * for it.
 */
public class MXGenericException extends MXException
{
	/**
	 * Only a group and key, with no message parameters.
	 */
	public MXGenericException(String errorGroup, String errorKey)
	{
		super(errorGroup, errorKey);
	}
}
