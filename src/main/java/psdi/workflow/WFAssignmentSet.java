/*
 * Holds WFAssignment records and answers questions over them by scanning the set by index: finding
 * one by ASSIGNID, deactivating all of them or one group's, telling whether any are active, and
 * collecting validation errors. WFInstance uses the lookup to complete an assignment and the full
 * deactivation to stop a workflow.
 */
package psdi.workflow;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Assignments of tasks: those defined on a node, or those of a running workflow.
 */
public class WFAssignmentSet extends MboSet
{
    public WFAssignmentSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * Every record of this set is made a WFAssignment, which the casts in each loop below rely on.
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new WFAssignment(ms);
    }

    /**
     * The assignment of the id, or null.
     */
    public WFAssignment getAssignment(int assignId) throws MXException, RemoteException
    {
        WFAssignment assignment;
        // getMbo returns null past the last record, which ends the scan; an empty set gives null.
        for (int i = 0; (assignment = (WFAssignment) getMbo(i)) != null; i++)
        {
            // If two records share the id, the first in set order is returned.
            if (assignment.getInt("ASSIGNID") == assignId)
                return assignment;
        }
        return null;
    }

    /**
     * Unlike the overload below, this deactivates every record, grouped or not.
     */
    public void deactivateAssignments() throws MXException, RemoteException
    {
        WFAssignment assignment;
        for (int i = 0; (assignment = (WFAssignment) getMbo(i)) != null; i++)
            assignment.deactivate();
    }

    /**
     * Deactivates the active assignments of the group.
     */
    public void deactivateAssignments(int groupNum) throws MXException, RemoteException
    {
        WFAssignment assignment;
        for (int i = 0; (assignment = (WFAssignment) getMbo(i)) != null; i++)
        {
            // Records with a null GROUPNUM are skipped, so they match no group number.
            if (!assignment.isNull("GROUPNUM") && assignment.getInt("GROUPNUM") == groupNum)
                assignment.deactivate();
        }
    }

    public boolean hasActiveAssignments() throws MXException, RemoteException
    {
        WFAssignment assignment;
        for (int i = 0; (assignment = (WFAssignment) getMbo(i)) != null; i++)
        {
            if (assignment.isActive())
                return true;
        }
        return false;
    }

    public boolean hasActiveAssignments(int groupNum) throws MXException, RemoteException
    {
        WFAssignment assignment;
        for (int i = 0; (assignment = (WFAssignment) getMbo(i)) != null; i++)
        {
            if (assignment.isActive() && !assignment.isNull("GROUPNUM") && assignment.getInt("GROUPNUM") == groupNum)
                return true;
        }
        return false;
    }

    /**
     * Adds an error for each defined assignment that names no role, or whose condition is not
     * valid.
     */
    public void wfValidate(Vector<MXException> errs) throws MXException, RemoteException
    {
        WFAssignment assignment;
        for (int i = 0; (assignment = (WFAssignment) getMbo(i)) != null; i++)
        {
            // Records marked for deletion are left out of validation.
            if (assignment.toBeDeleted())
                continue;
            // A role may come from ROLEID or RELATIONSHIP, so the error is added only when both
            // are null.
            if (assignment.isNull("ROLEID") && assignment.isNull("RELATIONSHIP"))
                errs.addElement(new MXApplicationException("workflow", "ValAssignNoRole", new Object[] {assignment.getString("ASSIGNID")}));
            try
            {
                ((WorkFlowService) getMboServer()).validateCondition(assignment, "CONDITIONCLASS", "CONDITION");
            }
            catch (MXException e)
            {
                // The condition error is collected, not thrown, so the remaining assignments are
                // still checked.
                errs.addElement(e);
            }
        }
    }
}
