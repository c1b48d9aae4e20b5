// Stand-in for outside code: application-server security that no package registry serves.
package com.ibm.ws.security.util;

import java.nio.charset.StandardCharsets;

/**
 * Strings of the application server's security.
 */
public class StringUtil
{
    public static String toString(byte[] bytes)
    {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }
}
