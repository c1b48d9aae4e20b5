/*
 * An application error for an empty required value: both constructors pass the group, key and any
 * parameters unchanged, and neither takes a cause.
 */
package psdi.util;

/**
 * A required value is empty.
 */
public class MXRequiredFieldException extends MXApplicationException
{
    public MXRequiredFieldException(String errorGroup, String errorKey)
    {
        super(errorGroup, errorKey);
    }

    public MXRequiredFieldException(String errorGroup, String errorKey, Object[] params)
    {
        super(errorGroup, errorKey, params);
    }
}
