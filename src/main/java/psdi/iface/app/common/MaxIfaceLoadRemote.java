package psdi.iface.app.common;

import java.io.InputStream;
import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * The import or export of records through an object structure, to or from a file.
 */
public interface MaxIfaceLoadRemote extends MboRemote
{
    /**
     * Reads records from the stream through the record's object structure.
     */
    public int importData(InputStream in) throws MXException, RemoteException;

    /**
     * Writes the records of a whole set, or in the overload below a single record, for the named
     * application.
     */
    public String exportData(MboSetRemote set, String appName) throws MXException, RemoteException;

    public String exportData(MboRemote mbo, String appName) throws MXException, RemoteException;
}
