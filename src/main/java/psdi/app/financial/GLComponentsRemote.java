/*
 * Exposes a GL component record remotely, adding three calls to those of MboRemote.
 */
package psdi.app.financial;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;
import psdi.util.MaxType;

/**
 * A GL component value, as its callers see it.
 */
public interface GLComponentsRemote extends MboRemote
{
    /**
     * Takes an attribute name and answers with a MaxType rather than a plain string.
     */
    public MaxType getMboInitialValue(String attributeName) throws MXException, RemoteException;

    public void activateGLComponent() throws MXException, RemoteException;

    public void activateComponent() throws MXException, RemoteException;
}
