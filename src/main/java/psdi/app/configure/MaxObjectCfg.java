package psdi.app.configure;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/**
 * An object of the database configuration (MAXOBJECTCFG); its attributes are the MAXATTRIBUTECFG
 * relationship.
 */
public class MaxObjectCfg extends Mbo implements MaxObjectCfgRemote
{
    public MaxObjectCfg(MboSet ms) throws RemoteException
    {
        super(ms);
    }
}
