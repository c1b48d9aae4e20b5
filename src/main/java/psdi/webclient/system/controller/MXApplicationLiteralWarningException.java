package psdi.webclient.system.controller;

import psdi.util.MXApplicationWarningException;

/**
 * A warning whose text is already written out (for example several warnings joined into one)
 * rather than looked up by message group and key.
 */
public class MXApplicationLiteralWarningException extends MXApplicationWarningException
{
	private String literal;

	public MXApplicationLiteralWarningException(String literal)
	{
		// Every literal warning has the same group and key. Its text comes from getMessage.
		super("system", "literal");
		this.literal = literal;
	}

	public String getMessage()
	{
		return literal;
	}
}
