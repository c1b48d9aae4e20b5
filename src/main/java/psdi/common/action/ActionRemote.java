package psdi.common.action;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * An action that can be carried out on a record, as its callers see it.
 */
public interface ActionRemote extends MboRemote
{
    /**
     * Throws for any TYPE other than CUSTOM or SETVALUE.
     */
    public void executeAction(MboRemote mbo, Object[] params) throws MXException, RemoteException;
}
