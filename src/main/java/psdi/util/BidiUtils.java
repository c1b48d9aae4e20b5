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
    private static final char LEFT_TO_RIGHT_EMBEDDING = '\u202A';
    private static final char POP_DIRECTIONAL_FORMATTING = '\u202C';

    private BidiUtils()
    {
    }

    public static boolean isBidiEnabled()
    {
        try
        {
            return "true".equalsIgnoreCase(MXServer.getMXServer().getProperty("mxe.bidi.enabled"));
        }
        catch (RemoteException e)
        {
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
     * The value of the object's attribute, embedded left to right for a message.
     */
    public static String buildAndPush(String objectName, String attributeName, String value, String langCode)
    {
        if (value == null || value.isEmpty())
            return value;
        return LEFT_TO_RIGHT_EMBEDDING + value + POP_DIRECTIONAL_FORMATTING;
    }
}
