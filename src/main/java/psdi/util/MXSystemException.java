package psdi.util;

/**
 * An error of the system underneath the application: the database, a connection, a resource.
 */
public class MXSystemException extends MXException
{
    public MXSystemException(String errorGroup, String errorKey)
    {
        super(errorGroup, errorKey);
    }

    public MXSystemException(String errorGroup, String errorKey, Object[] params)
    {
        super(errorGroup, errorKey, params);
    }

    public MXSystemException(String errorGroup, String errorKey, Throwable cause)
    {
        super(errorGroup, errorKey, cause);
    }

    public MXSystemException(String errorGroup, String errorKey, Object[] params, Throwable cause)
    {
        super(errorGroup, errorKey, params, cause);
    }
}
