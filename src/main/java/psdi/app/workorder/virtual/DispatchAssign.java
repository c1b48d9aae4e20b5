package psdi.app.workorder.virtual;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.app.workorder.Assignment;
import psdi.app.workorder.AssignmentSet;
import psdi.app.workorder.WMAssignmentSetRemote;
import psdi.app.workorder.WO;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMbo;
import psdi.mbo.NonPersistentMboRemote;
import psdi.util.MXException;

public class DispatchAssign extends NonPersistentMbo implements NonPersistentMboRemote {

    public DispatchAssign(MboSet ms) throws MXException, RemoteException {
        super(ms);
    }

    private AssignmentSet assignSet = null;
    protected String dispatchStr = null;

    /**
     * The assignment action runs on the owner's assignment set before the fields are filled, so
     * the finish date it sets can be read back.
     */
    public void add() throws MXException, RemoteException {

        super.add();
        // The owner's set holds the assignment set and the dispatch state
        // (STARTED, INTERRUPT or FINISH), so get the dispatchStr from there
        WMAssignmentSetRemote owner = (WMAssignmentSetRemote) getOwner().getThisMboSet();
        assignSet = (AssignmentSet) owner.getAssignSet();
        dispatchStr = owner.getDispatchStr();
        Date currentDate = null;
        if (dispatchStr.equalsIgnoreCase("STARTED")) {
            assignSet.startAssignment();
        } else if (dispatchStr.equalsIgnoreCase("INTERRUPT")) {
            assignSet.interruptAssignment();
        } else if (dispatchStr.equalsIgnoreCase("FINISH")) {
            assignSet.finishAssignment();
        }
        // The finishDate attribute was set on Assignment set. 
        // so get the finish date and store it into newdispatch mbo.
        currentDate = assignSet.getFinishDate();   // the current date - Finish date for the assignment
        // Only the first assignment in the set is linked and used for dates and the work order.
        Assignment assignMbo = (Assignment) assignSet.getMbo(0);
        setValue("assignmentid", assignMbo.getInt("assignmentid"));  // link with the assignment mbo
        // get the scheduled date from the assignment mbo
        Date scheduleDate = assignMbo.getDate("scheduledate");
        WO woMbo = (WO) assignMbo.getMboSet("WORKORDER").getMbo(0);
        if (dispatchStr.equalsIgnoreCase("STARTED")) {
            setValue("wonum", woMbo.getString("wonum")); // set wonum 
            setValue("description", woMbo.getString("description"));  //set description
            setValue("scheduledate", currentDate); //set the new schedule date
        } else if (dispatchStr.equalsIgnoreCase("INTERRUPT")) {
            setValue("scheduledate", scheduleDate); // set the old scheduled date
            // Flag 7 makes the field read only.
            setFieldFlag("scheduledate", READONLY, true); // ScheduledateField is readonly
            setValue("finishdate", currentDate);  //set the current date as finishdate
            setValue("status", woMbo.getString("status")); // set the workorder status
            setFieldFlag("status", READONLY, true); // field is readonly
        } else if (dispatchStr.equalsIgnoreCase("FINISH")) {
            // For FINISH the assignment's start date is shown as the scheduled date.
            setValue("scheduledate", assignMbo.getDate("startdate")); // set old start date as scheduled date
            setFieldFlag("scheduledate", READONLY, true); // set the field readonly
            setValue("finishdate", currentDate); // current date as finish date
        }
    }

    public AssignmentSet getAssignSet() throws RemoteException, MXException {
        return assignSet;
    }
}
