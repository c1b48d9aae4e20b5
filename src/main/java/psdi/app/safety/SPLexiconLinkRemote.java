package psdi.app.safety;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * A link of a safety lexicon entry to a work asset, as its callers see it.
 */
public interface SPLexiconLinkRemote extends MboRemote
{
    /**
     * Callers reach this through the remote interface, so RemoteException can come from the call
     * itself.
     */
    public void setDupSP(boolean value) throws MXException, RemoteException;
}
