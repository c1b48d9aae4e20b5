package psdi.app.financial;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/**
 * One component field of the GL account layout (GLCONFIGURE): its name, order, length,
 * delimiter and whether it is mandatory; the base layout has no orgid, an organization's copy
 * has its orgid. The set (GLConfigureSet) holds the rules over the fields together.
 */
public class GLConfigure extends Mbo
{
    /**
     * Built by the set for each layout row; it holds no rules of its own.
     */
    public GLConfigure(MboSet ms) throws RemoteException
    {
        super(ms);
    }
}
