package psdi.util;

/**
 * Rich text, as the client's rich text editor writes it: HTML markup around the text.
 */
public class RichText
{
    private RichText()
    {
    }

    /**
     * The text of the markup: tags dropped, character references decoded. Where line breaks are
     * kept, a line break or the end of a paragraph, division, list item or table row becomes a
     * new line; else a space.
     */
    public static String toPlainText(String html, boolean keepLineBreaks)
    {
        if (html == null)
            return "";
        String text = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1\\s*>", "");
        text = text.replaceAll("(?i)<br\\s*/?>|</(p|div|li|tr|h[1-6])\\s*>", keepLineBreaks ? "\n" : " ");
        text = text.replaceAll("(?s)<!--.*?-->", "").replaceAll("<[^>]*>", "");
        return decodeEntities(text);
    }

    private static String decodeEntities(String text)
    {
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length())
        {
            char c = text.charAt(i);
            int end = c == '&' ? text.indexOf(';', i) : -1;
            if (end < 0 || end - i > 10)
            {
                sb.append(c);
                i++;
                continue;
            }
            String name = text.substring(i + 1, end);
            String decoded = null;
            if (name.equals("nbsp"))
                decoded = " ";
            else if (name.equals("amp"))
                decoded = "&";
            else if (name.equals("lt"))
                decoded = "<";
            else if (name.equals("gt"))
                decoded = ">";
            else if (name.equals("quot"))
                decoded = "\"";
            else if (name.equals("apos"))
                decoded = "'";
            else if (name.startsWith("#"))
            {
                try
                {
                    int code = name.startsWith("#x") || name.startsWith("#X") ? Integer.parseInt(name.substring(2), 16) : Integer.parseInt(name.substring(1));
                    decoded = new String(Character.toChars(code));
                }
                catch (IllegalArgumentException e)
                {
                    decoded = null;
                }
            }
            if (decoded == null)
            {
                sb.append(c);
                i++;
            }
            else
            {
                sb.append(decoded);
                i = end + 1;
            }
        }
        return sb.toString();
    }
}
