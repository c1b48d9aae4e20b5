/*
 * Backs the shift pattern day table, building its rows from the parent shift instead of from a
 * named set. The set comes from the parent shift's setPatternDays, called with the shift's
 * daysinpattern count. setworkweek rebuilds the days from the row the current event points at,
 * then saves and redraws, and execute saves the parent after the normal execute.
 */
package psdi.webclient.beans.calendar;

import java.rmi.RemoteException;

import psdi.app.calendar.ShiftPatternDaySetRemote;
import psdi.app.calendar.ShiftRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.WebClientEvent;

/**
 * ModifyShiftBean DataBean that handles Calendar
 */
public class ModifyShiftBean extends DataBean
{


    /**
     * Empty Constructor.
     */
    public ModifyShiftBean()
    {
    }

    protected MboSetRemote getMboSetRemote() throws MXException, RemoteException
    {
        MboSetRemote sptrn = null;
        // Without a parent bean there is no shift to build days from, so the method returns null.
        if (parent != null)
        {
            int daysInShift = parent.getMbo().getInt("daysinpattern");
            // The parent's current record must be a shift, or this cast fails.
            ShiftRemote sr =  (ShiftRemote) parent.getMbo();
            sptrn = sr.setPatternDays(daysInShift);
        }
        return sptrn;
    }

    /**
     * Sets the pattern days from the clicked row, then saves and refreshes the table.
     */
    public int setworkweek() throws MXException, RemoteException
    {
        WebClientEvent event = sessionContext.getCurrentEvent();
        int row = getRowIndexFromEvent(event);
        ShiftRemote shiftR = (ShiftRemote) parent.getMbo();
        shiftR.setPatternDays((ShiftPatternDaySetRemote) getMboSet(), row);
        save();
        refreshTable();
        return 1;
    }

    public synchronized int execute() throws MXException, RemoteException
    {
        super.execute();
        // Saving the parent afterwards also writes the shift that owns these pattern days.
        getParent().save();
        return 1;
    }
}
