package psdi.util;

import java.io.Serializable;

/**
 * An error that the client shows on a field of a record, kept on the record's value so that
 * the client can tell whether the error it shows still stands. Two errors are the same only
 * when they are the same object.
 */
public class ApplicationError implements Serializable
{
    /**
     * equals and hashCode are not overridden, so two errors match only when they are the same
     * object.
     */
    private final MXException exception;

    public ApplicationError(MXException exception)
    {
        this.exception = exception;
    }

    public MXException getException()
    {
        return exception;
    }
}
