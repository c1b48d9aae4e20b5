package psdi.app.solution.virtual;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMbo;
import psdi.mbo.NonPersistentMboSet;
import psdi.util.MXException;

/**
 * The search form of solutions (SEARCHSOLUTION): a classification path and a description, kept
 * in no table.
 */
public class SearchSolutionSet extends NonPersistentMboSet implements SearchSolutionSetRemote
{
    public SearchSolutionSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        // A plain NonPersistentMbo: the form has no rules of its own and nothing is saved.
        return new NonPersistentMbo(ms);
    }

    /**
     * How long descriptions are searched: TEXT (a text index) or WILDCARD (a plain match), as
     * the system variable LDSEARCHTYPE says; WILDCARD where it is not set.
     */
    public String getLDSearchType() throws MXException, RemoteException
    {
        // A null value and an empty value both fall back to WILDCARD. Any other value is returned
        // as it stands, unchecked.
        String type = getMboServer().getMaxVar().getString("LDSEARCHTYPE", null);
        return type == null || type.isEmpty() ? "WILDCARD" : type;
    }
}
