package psdi.app.solution.virtual;

import java.rmi.RemoteException;

import psdi.mbo.NonPersistentMboSetRemote;
import psdi.util.MXException;

/**
 * The search form of solutions, as its callers see it.
 */
public interface SearchSolutionSetRemote extends NonPersistentMboSetRemote
{
    /**
     * Returns TEXT or WILDCARD, or the variable's value as it is set.
     */
    public String getLDSearchType() throws MXException, RemoteException;
}
