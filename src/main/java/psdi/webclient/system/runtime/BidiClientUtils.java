package psdi.webclient.system.runtime;

import psdi.util.BidiUtils;
import psdi.util.MXSession;

/**
 * Bidirectional text in the web client: the server's bidi setting, and values embedded left to
 * right for the user's language.
 */
public class BidiClientUtils
{
	/**
	 * Only static methods; never instantiated.
	 */
	private BidiClientUtils()
	{
	}

	public static boolean isBidiEnabled()
	{
		return BidiUtils.isBidiEnabled();
	}

	/**
	 * The value of an object's attribute as shown to the session's user.
	 */
	public static String applyBidiAttributes(String objectName, String attributeName, String value, MXSession session)
	{
		String langCode = null;
		// Without a session or user, the language stays null and is passed on as null.
		if (session != null && session.getUserInfo() != null)
			langCode = session.getUserInfo().getLangCode();
		return BidiUtils.applyBidiAttributes(objectName, attributeName, value, langCode);
	}

	/**
	 * A field with a complex expression (a code, path or address pattern) is always shown left to
	 * right, left aligned.
	 */
	public static boolean isCELeftAligned(String complexExpression)
	{
		// An expression of only whitespace counts as none: "  " gives false.
		return complexExpression != null && complexExpression.trim().length() > 0;
	}
}
