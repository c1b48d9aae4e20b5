package psdi.util;

/**
 * Base of the program's exceptions: each carries a message group, a key within that group
 * and the parameters that fill the message.
 */
public class MXException extends Exception
{
    private String errorGroup;
    private String errorKey;
    /**
     * The array is public and not copied, so changes to it show in the message.
     */
    public Object[] params;

    public MXException(String errorGroup, String errorKey)
    {
        this(errorGroup, errorKey, null, null);
    }

    public MXException(String errorGroup, String errorKey, Object[] params)
    {
        this(errorGroup, errorKey, params, null);
    }

    public MXException(String errorGroup, String errorKey, Throwable cause)
    {
        this(errorGroup, errorKey, null, cause);
    }

    public MXException(String errorGroup, String errorKey, Object[] params, Throwable cause)
    {
        // The group and key joined with "#" form the plain message, e.g. "system#invaliddate".
        super(errorGroup + "#" + errorKey, cause);
        this.errorGroup = errorGroup;
        this.errorKey = errorKey;
        this.params = params;
    }

    public String getErrorGroup()
    {
        return errorGroup;
    }

    public String getErrorKey()
    {
        return errorKey;
    }

    public Object[] getParameters()
    {
        return params;
    }

    /**
     * The text of the group and key (its MAXMESSAGES row) with the parameters filled in, where
     * the server is up and keeps one; else the group and key, then the parameters and the
     * cause's message where there are any. Reading the text never throws.
     */
    public String getMessage()
    {
        try
        {
            String text = Resolver.getResolver().getMessage(errorGroup, errorKey).getMessage(params);
            // A resolved text equal to group#key counts as no message, so the fallback below adds
            // params and cause.
            if (text != null && !text.equals(errorGroup + "#" + errorKey))
                return text;
        }
        catch (RuntimeException e)
        {
        }
        // Example: group "system", key "invaliddate", params {"x"} and a cause with message "m"
        // give "system#invaliddate: x (m)".
        StringBuilder msg = new StringBuilder(errorGroup).append("#").append(errorKey);
        if (params != null && params.length > 0)
        {
            msg.append(":");
            for (Object param : params)
                msg.append(" ").append(param);
        }
        if (getCause() != null)
            msg.append(" (").append(getCause().getMessage()).append(")");
        return msg.toString();
    }

    /**
     * The message of the group and key in the user's language, read through the set (its
     * MAXMESSAGES row), the parameters filled in and led by the message id; the plain
     * getMessage() where no message is kept.
     */
    public String getMessage(psdi.mbo.MboSetRemote messageSet) throws MXException, java.rmi.RemoteException
    {
        // A null set, or no message row, falls back to getMessage(), which never throws.
        psdi.mbo.MaxMessage message = messageSet == null ? null : messageSet.getMaxMessage(errorGroup, errorKey);
        if (message == null || message.getValue() == null)
            return getMessage();
        return message.getTaggedMessage(params);
    }
}
