package psdi.util;

import java.text.MessageFormat;

/**
 * A message of the program: its text, with {0}, {1}, ... standing for the parameters.
 */
public class MaxMessage
{
    protected String text;

    public MaxMessage(String text)
    {
        this.text = text;
    }

    public String getMessage()
    {
        return text;
    }

    public String getMessage(Object[] params)
    {
        return params == null ? text : MessageFormat.format(text, params);
    }
}
