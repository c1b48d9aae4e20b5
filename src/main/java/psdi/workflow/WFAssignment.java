package psdi.workflow;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * An assignment of a task node. Defined on the node (no WFID), it names a role (ROLEID) and a
 * condition; when the task is entered and the condition holds, it generates one active
 * assignment of the running workflow for each person the role resolves to (ASSIGNCODE). Its
 * status (ASSIGNSTATUS, synonym domain WFASGNSTATUS) is ACTIVE until it is completed or
 * deactivated.
 */
public class WFAssignment extends Mbo
{
    public WFAssignment(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * A new assignment is known by its unique id.
     */
    public void add() throws MXException, RemoteException
    {
        // ASSIGNID is an int, so the unique id is narrowed to fit it.
        setValue("ASSIGNID", (int) getUniqueIDValue(), 11L);
        MboRemote owner = getOwner();
        // Under a running workflow, OBJECTNAME is the table of the record under control.
        if (owner instanceof WFInstance)
            setValue("OBJECTNAME", owner.getString("OWNERTABLE"), 11L);
        else if (owner instanceof WFNode)
        {
            // an assignment defined on a node takes the node's keys and the process's object
            setValue("PROCESSNAME", owner.getString("PROCESSNAME"), 11L);
            setValue("PROCESSREV", owner.getInt("PROCESSREV"), 11L);
            setValue("NODEID", owner.getInt("NODEID"), 11L);
            // The node's PROCESS relationship is tried first, then the node's owner. Where both
            // give nothing, OBJECTNAME stays unset.
            MboRemote process = owner.getMboSet("PROCESS").getMbo(0);
            if (process == null)
                process = owner.getOwner();
            if (process != null)
                setValue("OBJECTNAME", process.getString("OBJECTNAME"), 11L);
        }
    }

    private String status(String internal) throws MXException, RemoteException
    {
        // The external value to store in ASSIGNSTATUS for an internal status such as ACTIVE.
        return getTranslator().toExternalDefaultValue("WFASGNSTATUS", internal, this);
    }

    public boolean isActive() throws MXException, RemoteException
    {
        // A null status is never active. Otherwise the stored value is mapped back through
        // WFASGNSTATUS, so any synonym of ACTIVE counts.
        return !isNull("ASSIGNSTATUS") && getTranslator().toInternalString("WFASGNSTATUS", getString("ASSIGNSTATUS")).equals("ACTIVE");
    }

    /**
     * The task node details the assignment belongs to.
     */
    public WFTask getTask() throws MXException, RemoteException
    {
        return (WFTask) getMboSet("TASK").getMbo(0);
    }

    private WFInstance getWFInstance() throws MXException, RemoteException
    {
        MboRemote owner = getOwner();
        if (owner instanceof WFInstance)
            return (WFInstance) owner;
        // Precondition: if the owner is not a WFInstance, it is a WFNode read under a call stack.
        return ((WFNode) owner).getWFInstance();
    }

    /**
     * Whether the defined assignment's condition holds for the record under workflow control.
     */
    public boolean evaluateAssignmentCondition() throws MXException, RemoteException
    {
        return ((WorkFlowService) getMboServer()).evaluateCondition(this, getString("CONDITIONCLASS"), getString("CONDITION"),
            getWFInstance().getControlledMbo());
    }

    /**
     * The persons the role resolves to: a PERSON role names its person, a DATA role the
     * attribute of the controlled record that holds one.
     */
    private List<String> resolveRole() throws MXException, RemoteException
    {
        List<String> persons = new ArrayList<String>();
        MboRemote role = getMboSet("MAXROLE").getMbo(0);
        // A missing role resolves to nobody, so no assignment is generated.
        if (role == null)
            return persons;
        String type = getTranslator().toInternalString("ROLETYPE", role.getString("TYPE"));
        String person = null;
        if (type.equals("PERSON"))
            person = role.getString("VALUE");
        else if (type.equals("DATA"))
            person = getWFInstance().getControlledMbo().getString(role.getString("VALUE"));
        // Any other role type, or a null or empty value, also yields nobody. At most one person is
        // ever returned.
        if (person != null && !person.isEmpty())
            persons.add(person);
        return persons;
    }

    /**
     * Adds to the running workflow's active assignments one for each person of the role, due
     * after the task's time limit in hours where it has one.
     */
    public void generateAssignments() throws MXException, RemoteException
    {
        WFInstance instance = getWFInstance();
        MboSetRemote active = instance.getMboSet("ACTIVEASSIGNMENTS");
        WFTask task = getTask();
        for (String person : resolveRole())
        {
            // Each live assignment is added to the workflow's active set, which is where
            // completeAssignment looks for it.
            WFAssignment live = (WFAssignment) active.addAtEnd(2L);
            String[] copied = {"PROCESSNAME", "PROCESSREV", "NODEID", "ROLEID", "DESCRIPTION", "ACCEPTEXPR", "NONACCEPTMSG", "GROUPNUM"};
            for (String name : copied)
            {
                // Only fields set on the definition are copied, and they are copied as strings.
                if (!isNull(name))
                    live.setValue(name, getString(name), 11L);
            }
            live.setValue("ASSIGNCODE", person, 11L);
            live.setValue("ASSIGNSTATUS", status("ACTIVE"), 11L);
            live.setValue("WFID", instance.getInt("WFID"), 11L);
            live.setValue("OWNERTABLE", instance.getString("OWNERTABLE"), 11L);
            live.setValue("OWNERID", instance.getLong("OWNERID"), 11L);
            // STARTDATE and DUEDATE come from the server's clock, not the local one.
            Calendar start = Calendar.getInstance();
            start.setTime(MXServer.getMXServer().getDate());
            live.setValue("STARTDATE", start.getTime(), 11L);
            if (task != null && task.getDouble("TIMELIMIT") > 0)
            {
                // TIMELIMIT is in hours, rounded to whole minutes: 1.5 gives 90 minutes and 0.01
                // gives 1. A limit of zero or less leaves no due date.
                start.add(Calendar.MINUTE, (int) Math.round(task.getDouble("TIMELIMIT") * 60));
                live.setValue("DUEDATE", start.getTime(), 11L);
            }
            ((WFTransactionSet) instance.getMboSet("TRANSACTIONS")).writeTransaction(live, "WFASSIGN", null);
        }
    }

    /**
     * Completes the assignment, writing the memo to the workflow's transactions.
     */
    public void complete(String memo) throws MXException, RemoteException
    {
        // Only an active assignment can be completed, so a second completion throws before any
        // transaction is written.
        if (!isActive())
            throw new MXApplicationException("workflow", "AssignmentNotActive", new Object[] {getString("ASSIGNID")});
        setValue("ASSIGNSTATUS", status("COMPLETE"), 11L);
        ((WFTransactionSet) getWFInstance().getMboSet("TRANSACTIONS")).writeTransaction(this, "WFASSIGNCOMP", memo);
    }

    /**
     * An active assignment is closed without being completed.
     */
    void deactivate() throws MXException, RemoteException
    {
        // Completed or inactive assignments are left as they are, so calling this again changes
        // nothing.
        if (isActive())
            setValue("ASSIGNSTATUS", status("INACTIVE"), 11L);
    }
}
