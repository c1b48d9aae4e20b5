/*
 * Keeps the editable copies of workflow actions, making each member a ShowWFAction while
 * everything else comes from ShowWFObjectSet.
 */
package psdi.workflow.virtual;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The copies of workflow actions that a user edits.
 */
public class ShowWFActionSet extends ShowWFObjectSet
{
    public ShowWFActionSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    /**
     * Every member the set creates is a ShowWFAction bound to this set.
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new ShowWFAction(ms);
    }
}
