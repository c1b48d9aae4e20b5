package psdi.app.solution;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * A solution, as its callers see it.
 */
public interface SolutionRemote extends MboRemote
{
    /**
     * Saves a new service request at once; fails where the solution is not active.
     */
    public MboRemote newSR() throws MXException, RemoteException;
}
