/*
 * Carries a refusal by the parser: the error group and key choose the message, and the params fill
 * it in.
 */
package psdi.common.parse;

import psdi.util.MXApplicationException;

/**
 * An expression that the parser (ParserServiceRemote) does not accept.
 */
public class ParseException extends MXApplicationException
{
    public ParseException(String errorGroup, String errorKey, Object[] params)
    {
        super(errorGroup, errorKey, params);
    }

    /**
     * The cause keeps the failure underneath, such as the database's SQLException when the where
     * clause is refused.
     */
    public ParseException(String errorGroup, String errorKey, Object[] params, Throwable cause)
    {
        super(errorGroup, errorKey, params, cause);
    }
}
