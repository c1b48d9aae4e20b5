package psdi.app.labor;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/**
 * A craft that a labor code works in, with its skill level (LABORCRAFTRATE); its LABOR
 * relationship holds the labor record.
 */
public class LaborCraftRate extends Mbo
{
    /**
     * Adds no behaviour of its own to Mbo; LABORCRAFTRATE fields are read through it.
     */
    public LaborCraftRate(MboSet ms) throws RemoteException
    {
        super(ms);
    }
}
