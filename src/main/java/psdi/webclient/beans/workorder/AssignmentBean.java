/*
 * Handles the assign-labor and complete actions on the assignment table. complete keeps a copy of
 * the assignment's status and dates before completing it. On an MXException it uses that copy to
 * undo a labor transaction and put the values back before showing the error.
 */
package psdi.webclient.beans.workorder;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.app.labor.LabTransSetRemote;
import psdi.app.workorder.AssignmentRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.Utility;

public class AssignmentBean extends DataBean
{

    public int assignlabor() throws MXException, RemoteException
    {
        // An empty assignment set stops the action with an error; otherwise 2 lets the event
        // continue.
        if (getMboSet().count() == 0)
            throw new MXApplicationException("workorder","NoAssignmentForAssignLabor");
        else
            return (2);
    }

    /**
     * Fields shared between the snapshot and the rollback in complete. They are overwritten on
     * each call.
     */
    AssignmentRemote theAssignment = null;
    String assignstatus = null;
    Date assignStartDate=null;
    Date assignFinishDate=null; 

    public int complete() throws MXException, RemoteException
    {
        try
        {
            theAssignment = (AssignmentRemote) getMbo();
            if (theAssignment == null)
                throw new MXApplicationException("workorder", "NoAssignmentForCompletion");
            assignstatus = theAssignment.getString("status");
            assignStartDate = theAssignment.getDate("scheduledate");
            assignFinishDate = theAssignment.getDate("finishdate");   

            // The completion and the app bean save both run inside the try, so a failure in either
            // lands in the rollback.
            theAssignment.completeAssignment();
            DataBean appBean = app.getAppBean();
            appBean.save();
            sessionContext.queueRefreshEvent();
        } 
        catch (MXException e)
        {
            // delete the first labor transaction
            // and restore the assignment's original values
            if (theAssignment == null)
                throw new MXApplicationException("workorder", "NoAssignmentForCompletion");
            LabTransSetRemote labTransSet = theAssignment.getLabTransSet();  
            // The size check keeps removal from running on a null or empty labor transaction set.
            if (!(labTransSet==null) && (labTransSet.getSize()>0))
                labTransSet.deleteAndRemove(0);
            if (theAssignment != null)
            {
                // Writes back the values read before completeAssignment, so the row shows its
                // earlier status and dates when the error message appears.
                theAssignment.setValue("status",assignstatus,11L);
                theAssignment.setValue("scheduledate",assignStartDate,11L);
                theAssignment.setValue("finishdate",assignFinishDate,11L);  
            }
            Utility.showMessageBox(sessionContext.getCurrentEvent(), e);
        } 
        return 1;
    }
}
