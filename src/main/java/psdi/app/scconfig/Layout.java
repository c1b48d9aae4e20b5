package psdi.app.scconfig;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/**
 * A portlet placed on a start center (LAYOUT): its column, its row in the column (ROWNUMBER), whether it
 * is shown open, and the settings of a result set portlet.
 */
public class Layout extends Mbo implements LayoutRemote
{
    public Layout(MboSet ms) throws RemoteException
    {
        super(ms);
    }
}
