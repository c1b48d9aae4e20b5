/*
 * Builds each solution record as a Solution, so a record taken from the set offers newSR.
 */
package psdi.app.solution;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The set of solutions (SOLUTION).
 */
public class SolutionSet extends MboSet
{
    /**
     * Unlike the plainer sets, its constructor may also throw MXException.
     */
    public SolutionSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new Solution(ms);
    }
}
