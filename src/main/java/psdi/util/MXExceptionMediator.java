package psdi.util;

import java.rmi.RemoteException;

/**
 * Turns what a call threw into the program's own exception, so that the client can show it.
 */
public class MXExceptionMediator
{
    private MXExceptionMediator()
    {
    }

    /**
     * The MXException that the throwable is or was caused by; a system error
     * (system#remoteexception) for a failed remote call that holds none; else null.
     */
    public static MXException toMXException(Throwable t)
    {
        // The whole cause chain is walked, so an MXException wrapped several levels deep is still
        // found.
        for (Throwable cause = t; cause != null; cause = cause.getCause())
        {
            if (cause instanceof MXException)
                return (MXException)cause;
            // This guards against a getCause overridden to return the throwable itself.
            if (cause.getCause() == cause)
                break;
        }
        // Only the outermost throwable is tested for RemoteException.
        if (t instanceof RemoteException)
            return new MXSystemException("system", "remoteexception", t);
        return null;
    }
}
