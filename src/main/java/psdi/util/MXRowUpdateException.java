package psdi.util;

/**
 * A record could not be saved because another user changed it since it was read.
 */
public class MXRowUpdateException extends MXApplicationException
{
    public MXRowUpdateException(String group, String key, Object[] params)
    {
        super(group, key, params);
    }
}
