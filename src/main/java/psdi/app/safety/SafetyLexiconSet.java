/*
 * Holds safety lexicon entries, and getMboInstance makes each row a SafetyLexicon, so every row
 * has the tagout check.
 */
package psdi.app.safety;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The set of safety lexicon entries.
 */
public class SafetyLexiconSet extends MboSet
{
    public SafetyLexiconSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new SafetyLexicon(ms);
    }
}
