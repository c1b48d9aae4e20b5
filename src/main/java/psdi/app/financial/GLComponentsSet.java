/*
 * Makes the set of GL component values, whose rows the framework builds through getMboInstance.
 */
package psdi.app.financial;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The values of the GL account components (GLCOMPONENTS).
 */
public class GLComponentsSet extends MboSet
{
    public GLComponentsSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        // Every row this set creates or loads is a GLComponents.
        return new GLComponents(ms);
    }
}
