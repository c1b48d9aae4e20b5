package psdi.iface.app.interror;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * The extract of the errors of an external system to a file.
 */
public interface MaxIntErrorExtractRemote extends MboRemote
{
    /**
     * Answers the file name alone; the directory follows from the system and format.
     */
    public String extracterrors() throws MXException, RemoteException;
}
