package psdi.workflow.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMbo;
import psdi.mbo.NonPersistentMboRemote;
import psdi.util.MXException;

/**
 * A workflow button of an application's toolbar (WFTOOLBAR), copied from the application's
 * buttons (WFAPPTOOLBAR): ACTIVE while its process, or for the general button any process, runs
 * on the record.
 */
public class WFToolBar extends NonPersistentMbo implements NonPersistentMboRemote
{
    public WFToolBar(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    /**
     * A button lives only on the toolbar: it never makes the record it is shown for one to save.
     */
    public boolean toBeSaved()
    {
        // Fixed false: setting ACTIVE on a button never leaves anything to save.
        return false;
    }
}
