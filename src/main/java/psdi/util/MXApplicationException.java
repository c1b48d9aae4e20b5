package psdi.util;

/**
 * An error that the user can mend: a rule of the application refused the request.
 */
public class MXApplicationException extends MXException
{
    public MXApplicationException(String errorGroup, String errorKey)
    {
        // The group and key name the message; params, where given, fill its placeholders. The
        // cause is kept for the fallback text.
        super(errorGroup, errorKey);
    }

    public MXApplicationException(String errorGroup, String errorKey, Object[] params)
    {
        super(errorGroup, errorKey, params);
    }

    public MXApplicationException(String errorGroup, String errorKey, Throwable cause)
    {
        super(errorGroup, errorKey, cause);
    }

    public MXApplicationException(String errorGroup, String errorKey, Object[] params, Throwable cause)
    {
        super(errorGroup, errorKey, params, cause);
    }
}
