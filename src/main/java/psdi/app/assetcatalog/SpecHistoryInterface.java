package psdi.app.assetcatalog;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * A specification that keeps a history of its values: a row for each value it had, closed
 * with a removed date when the value changes or the specification goes.
 */
public interface SpecHistoryInterface
{
    /**
     * Whether a value of the specification differs from the one last saved.
     */
    public boolean isSpecModified() throws MXException, RemoteException;

    /**
     * The open history rows of the specification.
     */
    public MboSetRemote getSpecHistory() throws MXException, RemoteException;

    /**
     * Closes the open history row.
     */
    public void updateSpecHistory() throws MXException, RemoteException;
}
