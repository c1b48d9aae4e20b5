package psdi.util;

import java.rmi.RemoteException;

import psdi.server.MXServer;

/**
 * Bidirectional text: where the server's mxe.bidi.enabled property is true, values put into
 * messages are embedded left to right, so that a code or number keeps its order inside
 * right-to-left text.
 */
public class BidiUtils
{
    /**
     * Every embedding opened with this or RIGHT_TO_LEFT_EMBEDDING is closed with
     * POP_DIRECTIONAL_FORMATTING. An unclosed one would carry its direction into the text that
     * follows.
     */
    private static final char LEFT_TO_RIGHT_EMBEDDING = '\u202A';
    private static final char POP_DIRECTIONAL_FORMATTING = '\u202C';

    private BidiUtils()
    {
    }

    /**
     * The property is read on every call and matches "true" in any case. When it is not set, the
     * result is false.
     */
    public static boolean isBidiEnabled()
    {
        try
        {
            return "true".equalsIgnoreCase(MXServer.getMXServer().getProperty("mxe.bidi.enabled"));
        }
        catch (RemoteException e)
        {
            // If the server cannot be reached, text is left plain rather than the message failing.
            return false;
        }
    }

    /**
     * The value of the object's attribute as it goes into a message: embedded left to right.
     */
    public static String applyBidiAttributes(String objectName, String attributeName, String value, String langCode)
    {
        return buildAndPush(objectName, attributeName, value, langCode);
    }

    /**
     * The value of the attribute of the set's object as it goes into a message.
     */
    public static String applyBidiAttributes(psdi.mbo.MboSetInfo setInfo, String attributeName, String value, String langCode)
    {
        return buildAndPush(setInfo.getObjectName(), attributeName, value, langCode);
    }

    /**
     * The value of the attribute of the set's object, embedded left to right for a message.
     */
    public static String buildAndPush(psdi.mbo.MboSetInfo setInfo, String attributeName, String value, String langCode)
    {
        return buildAndPush(setInfo.getObjectName(), attributeName, value, langCode);
    }

    /**
     * The direction of the instance's text where bidi is enabled: left to right.
     */
    public static String getInstanceTextDirection()
    {
        return "LTR";
    }

    /**
     * The direction of the values of the attribute of the set's object.
     */
    public static String getMboTextDirection(psdi.mbo.MboSetInfo setInfo, String attributeName, boolean contextual)
    {
        return getMboTextDirection(setInfo.getObjectName(), attributeName, contextual);
    }

    /**
     * The value of the object's attribute, embedded left to right for a message.
     */
    public static String buildAndPush(String objectName, String attributeName, String value, String langCode)
    {
        // Null and empty values come back as given, so no marks ever enclose nothing. With bidi
        // off, the output equals the input.
        if (value == null || value.isEmpty() || !isBidiEnabled())
            return value;
        // This is concatenation only because value is a String; two char constants added alone
        // would sum as ints. Example: "A-100" becomes U+202A "A-100" U+202C, two chars longer.
        return LEFT_TO_RIGHT_EMBEDDING + value + POP_DIRECTIONAL_FORMATTING;
    }

    /**
     * The text embedded in the direction given (LTR or RTL); other directions leave it as it is.
     */
    public static String enforceBidiDirection(String text, String direction)
    {
        // The direction is matched in any case, and mxe.bidi.enabled is not consulted here.
        if (text == null || text.isEmpty() || direction == null)
            return text;
        if (direction.equalsIgnoreCase("LTR"))
            return LEFT_TO_RIGHT_EMBEDDING + text + POP_DIRECTIONAL_FORMATTING;
        if (direction.equalsIgnoreCase("RTL"))
            return RIGHT_TO_LEFT_EMBEDDING + text + POP_DIRECTIONAL_FORMATTING;
        return text;
    }

    /**
     * Static final char constants may be declared below the methods that use them.
     */
    private static final char RIGHT_TO_LEFT_EMBEDDING = '\u202B';
    private static final char RIGHT_TO_LEFT_MARK = '\u200F';

    /**
     * Whether the language (a code such as AR or HE) is written right to left.
     */
    private static boolean isRightToLeft(String langCode)
    {
        if (langCode == null)
            return false;
        // "ar-SA" and "he_IL" both reduce to "AR" and "HE". A dash or underscore at position 0 is
        // not cut.
        String lang = langCode.trim().toUpperCase();
        int dash = lang.indexOf('-');
        if (dash < 0)
            dash = lang.indexOf('_');
        if (dash > 0)
            lang = lang.substring(0, dash);
        // IW stands for Hebrew as well, since java.util.Locale has used it for "he".
        return lang.equals("AR") || lang.equals("HE") || lang.equals("IW") || lang.equals("FA") || lang.equals("UR");
    }

    private static String langCode(MXSession session)
    {
        // A missing session or user gives no language, and so a left-to-right layout.
        return session == null || session.getUserInfo() == null ? null : session.getUserInfo().getLangCode();
    }

    /**
     * Whether the screen of the session's user is laid out mirrored, right to left: bidirectional
     * text is on and the user's language is written right to left.
     */
    public static boolean isGUIMirrored(MXSession session)
    {
        return isBidiEnabled() && isRightToLeft(langCode(session));
    }

    /**
     * The text embedded right to left where the session's screen is mirrored; as it is otherwise.
     */
    public static String pushBidiString(String text, MXSession session)
    {
        if (text == null || text.isEmpty() || !isGUIMirrored(session))
            return text;
        return RIGHT_TO_LEFT_EMBEDDING + text + POP_DIRECTIONAL_FORMATTING;
    }

    /**
     * The mark that keeps a delimiter in place beside right-to-left text: the right-to-left mark
     * for a language written right to left, else nothing.
     */
    public static String getDelimeterPrefix(String langCode)
    {
        // The result is empty, not null, so callers can concatenate it unconditionally.
        return isBidiEnabled() && isRightToLeft(langCode) ? String.valueOf(RIGHT_TO_LEFT_MARK) : "";
    }

    /**
     * The direction of the values of the object's attribute: LTR for codes, numbers and dates
     * (they keep their order inside right-to-left text), else the direction of the context
     * ("contextual", where contextual is asked for) or an empty string. Null for an attribute
     * that the data dictionary does not hold.
     */
    public static String getMboTextDirection(String objectName, String attributeName, boolean contextual)
    {
        psdi.mbo.MboValueInfo info = attributeInfo(objectName, attributeName);
        if (info == null)
            return null;
        // UPPER attributes hold codes; together with numbers and dates they are forced left to
        // right.
        int type = info.getTypeAsInt();
        if ("UPPER".equalsIgnoreCase(info.getMaxType()) || info.isNumeric() || type == MaxType.DATE || type == MaxType.DATETIME)
            return "LTR";
        return contextual ? "contextual" : "";
    }

    /**
     * The kind of structured text that the object's attribute holds (MAXATTRIBUTE
     * COMPLEXEXPRESSION, such as a path or an address), or null.
     */
    public static String getMboComplexExpressionType(String objectName, String attributeName)
    {
        psdi.mbo.MboValueInfo info = attributeInfo(objectName, attributeName);
        return info == null ? null : info.getComplexexpression();
    }

    /**
     * The value laid out for the session's user: where the user's screen is mirrored, a value
     * of left-to-right direction or of a structured kind is embedded left to right so that its
     * parts keep their order; otherwise, and for left-to-right languages, the value as it is.
     */
    public static String processComplexexpression(String value, String textDirection, String complexExpressionType, MXSession session)
    {
        if (value == null || value.isEmpty() || !isGUIMirrored(session))
            return value;
        // Any non-empty complex expression type counts, whatever its kind.
        if ("LTR".equalsIgnoreCase(textDirection) || (complexExpressionType != null && !complexExpressionType.isEmpty()))
            return LEFT_TO_RIGHT_EMBEDDING + value + POP_DIRECTIONAL_FORMATTING;
        return value;
    }

    /**
     * RTL for a language written right to left where bidirectional text is on, else LTR.
     */
    public static String getLayoutOrientation(String langCode)
    {
        return isBidiEnabled() && isRightToLeft(langCode) ? "RTL" : "LTR";
    }

    /**
     * The text embedded right to left for a language written right to left where bidirectional
     * text is on; as it is otherwise.
     */
    public static String pushBidiString(String text, String langCode)
    {
        // This is the same test as getLayoutOrientation, so both agree for a given language.
        if (text == null || text.isEmpty() || !"RTL".equals(getLayoutOrientation(langCode)))
            return text;
        return RIGHT_TO_LEFT_EMBEDDING + text + POP_DIRECTIONAL_FORMATTING;
    }

    /**
     * The mark that opens text of the language's direction where bidirectional text is on.
     */
    public static String getStartingMarkers(String langCode)
    {
        if (!isBidiEnabled())
            return "";
        // This and getFinalMarkers are each one char when bidi is on and empty when it is off, so
        // a pair always balances.
        return String.valueOf(isRightToLeft(langCode) ? RIGHT_TO_LEFT_EMBEDDING : LEFT_TO_RIGHT_EMBEDDING);
    }

    /**
     * The mark that closes what getStartingMarkers opens.
     */
    public static String getFinalMarkers(String langCode)
    {
        return isBidiEnabled() ? String.valueOf(POP_DIRECTIONAL_FORMATTING) : "";
    }

    private static psdi.mbo.MboValueInfo attributeInfo(String objectName, String attributeName)
    {
        // Null names give null without touching the server.
        if (objectName == null || attributeName == null)
            return null;
        try
        {
            // A lookup that throws gives null, the same as an attribute the dictionary does not
            // hold.
            psdi.mbo.MboSetInfo set = MXServer.getMXServer().getMaximoDD().getMboSetInfo(objectName);
            return set == null ? null : set.getMboValueInfo(attributeName);
        }
        catch (RemoteException | RuntimeException e)
        {
            return null;
        }
    }
}
