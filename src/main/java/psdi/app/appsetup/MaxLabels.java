package psdi.app.appsetup;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/**
 * A label of a control (MAXLABELS): for the application (APP) or a shared library (library,
 * menus, lookups, replibrary), the text (VALUE) of a property (PROPERTY) of the control (ID),
 * which replaces the one its presentation gives.
 */
public class MaxLabels extends Mbo implements MaxLabelsRemote
{
    /**
     * Adds nothing to Mbo; MaxLabelsSet makes one for each MAXLABELS row.
     */
    public MaxLabels(MboSet ms) throws RemoteException
    {
        super(ms);
    }
}
