/*
 * Set class for property map records: the framework calls getMboInstance to create each member as
 * an SKDPropertyMap bound to this set.
 */
package com.ibm.tivoli.maximo.skd.app;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class SKDPropertyMapSet extends MboSet implements SKDPropertyMapSetRemote  {
    public SKDPropertyMapSet(MboServerInterface ms) throws RemoteException {
            super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
   		return new SKDPropertyMap(ms);  
    }
}
