package psdi.app.safety;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * An entry of the safety lexicon (SAFETYLEXICON): a hazard at an asset, a location or
 * neither, with or without a tagout.
 */
public class SafetyLexicon extends Mbo
{
    public SafetyLexicon(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * Whether the entry's hazard is one that is made safe by tagouts (HAZARD.TAGOUTENABLED).
     */
    public boolean isTagOutEnabled() throws MXException, RemoteException
    {
        MboRemote hazard = getMboSet("HAZARD").getMbo(0);
        // False when the entry has no hazard.
        return hazard != null && hazard.getBoolean("tagoutenabled");
    }
}
