/*
 * An application error for refused access: each constructor passes the group, key and any
 * parameters or cause unchanged to MXApplicationException.
 */
package psdi.util;

/**
 * The user is not allowed what was asked.
 */
public class MXAccessException extends MXApplicationException
{
    /**
     * MXSession throws this form as access#invaliduser on a refused sign-in and as
     * access#notconnected before connecting.
     */
    public MXAccessException(String errorGroup, String errorKey)
    {
        super(errorGroup, errorKey);
    }

    public MXAccessException(String errorGroup, String errorKey, Object[] params)
    {
        super(errorGroup, errorKey, params);
    }

    public MXAccessException(String errorGroup, String errorKey, Throwable cause)
    {
        super(errorGroup, errorKey, cause);
    }

    public MXAccessException(String errorGroup, String errorKey, Object[] params, Throwable cause)
    {
        super(errorGroup, errorKey, params, cause);
    }
}
