package psdi.util;

import java.nio.charset.StandardCharsets;

/**
 * Helpers shared by the parts of the program.
 */
public class CommonUtil
{
    /**
     * The address of an attached document made fit to open: each character that may not stand in
     * a URL as it is (a space, a non-ASCII letter, ...) is written %XX of its UTF-8 bytes; the
     * characters that give the URL its parts, and %XX already written, stay.
     */
    public static String EncodeDocLink(String url)
    {
        if (url == null)
            return null;
        StringBuilder out = new StringBuilder();
        // The string is encoded per UTF-8 byte: "é" becomes %C3%A9 and a space becomes %20.
        for (byte b : url.getBytes(StandardCharsets.UTF_8))
        {
            // Bytes are signed, so the mask maps them to 0..255. Bytes of 128 and above are always
            // escaped.
            int c = b & 0xff;
            // '%' is kept so that an address already escaped is not escaped twice.
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-._~:/?#[]@!$&'()*+,;=%".indexOf(c) >= 0)
                out.append((char) c);
            else
                out.append('%').append(String.format("%02X", c));
        }
        return out.toString();
    }
}
