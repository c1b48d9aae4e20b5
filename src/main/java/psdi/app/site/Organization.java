package psdi.app.site;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/**
 * An organization (ORGID): its sites share its item set (ITEMSETID).
 */
public class Organization extends Mbo
{
    /**
     * No rules of its own beyond those of Mbo.
     */
    public Organization(MboSet ms) throws RemoteException
    {
        super(ms);
    }
}
