// Stand-in for outside code: application-server security that no package registry serves.
package com.ibm.ws.security.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 of the application server's security.
 */
public class Base64Coder
{
    public static String base64Encode(String s)
    {
        return s == null ? null : Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }
}
