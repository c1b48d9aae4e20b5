package psdi.common.action;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * An action that a class of the program carries out on a record, with the action's
 * parameters.
 */
public interface ActionCustomClass
{
    /**
     * A new instance is made for each execution, so fields do not carry over between runs.
     */
    public void applyCustomAction(MboRemote mbo, Object[] params) throws MXException, RemoteException;
}
