package psdi.util;

/**
 * A warning of the application: the request was carried out, and the user is told something
 * about it.
 */
public class MXApplicationWarningException extends MXApplicationException
{
    public MXApplicationWarningException(String errorGroup, String errorKey)
    {
        // It is an MXApplicationException, so handlers of that type also receive warnings.
        super(errorGroup, errorKey);
    }

    public MXApplicationWarningException(String errorGroup, String errorKey, Object[] params)
    {
        super(errorGroup, errorKey, params);
    }
}
