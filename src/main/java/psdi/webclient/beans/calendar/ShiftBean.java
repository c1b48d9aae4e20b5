/*
 * Drives the shift table of the calendar: it applies selected shifts to the calendar, keeps the
 * table on a newly defined shift, and fills in pattern days for new shifts before they are saved.
 * DefineNewShift records the current row's unique id, and save later looks that id up so the table
 * returns to that row. execute generates pattern days for new shifts that have none, then saves
 * the set before the inherited execute. selectrecord refreshes the da_ptrn_table bean before the
 * usual record selection.
 */
package psdi.webclient.beans.calendar;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.app.calendar.CalendarRemote;
import psdi.app.calendar.ShiftRemote;
import psdi.app.calendar.ShiftSetRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.Utility;

/**
 * ShiftBean DataBean that handles Shift Table.
 * 
 */
public class ShiftBean extends DataBean
{

    /**
     * Unique id recorded by DefineNewShift, which save uses to find the row to show; it stays 0
     * until DefineNewShift runs.
     */
    long uniqueid = 0;

    /**
     * Empty constructor.
     */
    public ShiftBean()
    {
    }

    /**
     * Refreshes the shift pattern table before selecting the record.
     */
    public int selectrecord() throws RemoteException, MXException
    {
        DataBean shiftPatternBean = Utility.getDataBean(sessionContext, "da_ptrn_table");
        shiftPatternBean.refreshTable();
        return super.selectrecord();
    }

    /**
     * Applies the selected shifts to the calendar.
     */
    public int applyshift() throws MXException, RemoteException
    {
        DataBean cal = app.getAppBean();
        CalendarRemote calRemote = (CalendarRemote) cal.getMbo();
        Vector vSelect = getSelection();
        calRemote.applyShift(vSelect);
        cal.save();
        refreshTable();
        return 1;
    }

    public synchronized void save() throws MXException
    {
        super.save();
        {
            try 
            {
                int index = ((ShiftSetRemote) getMboSet()).indexOf(uniqueid);
                // When the id is not in the set, indexOf gives -1 and the current and start rows
                // stay as they were.
                if (index != -1)
                {
                    // Setting both values makes the found shift the first row shown and also the
                    // current row.
                    this.startrow = this.currentRow = index;
                }
            }
            catch (RemoteException e) { handleRemoteException(e);}
            this.tableStateFlags.setFlag(64L, false);
            // A refresh event is queued so the page redraws at the new position.
            sessionContext.queueRefreshEvent();
        }
    }

    public int DefineNewShift() throws MXException, RemoteException
    {
        uniqueid = getUniqueIdValue();
        getMboSet().validate();
        return 2;
    }  // DefineNewShift()

    /**
     * This method saves workshift data .
     */
    public synchronized int execute() throws MXException, RemoteException
    {
        MboSetRemote sptrn = null;
        MboSetRemote shiftSet = getMboSet();
        ShiftRemote shift = null;
        for (int i = 0; (shift = (ShiftRemote) shiftSet.getMbo(i)) != null; i++)
        {
            // Days are generated only for shifts being added that have no SHIFTPATTERNDAY rows
            // yet, so existing shifts and shifts that already have days keep their pattern.
            if (shift.toBeAdded() && (shift.getMboSet("SHIFTPATTERNDAY")).count() == 0)
            {
                int daysInShift = shift.getInt("daysinpattern");
                sptrn = shift.setPatternDays(daysInShift);
            }
        }
        // The set is saved before super.execute, so the generated pattern days are written along
        // with the new shifts.
        getMboSet().save();
        return super.execute();

    }

}
