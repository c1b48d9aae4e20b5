/*
 * Validates a subprocess name against WFPROCESS and builds the lookup of processes that may be
 * chosen as the subprocess. The constructor collects the record's own process plus every process
 * that calls it through WFSUBPROCESS, directly or through a chain, and excludes them all from the
 * list. The list keeps only enabled processes for the same object at their highest enabled
 * revision.
 */
package psdi.workflow;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueListener;
import psdi.util.MXException;

public class FldWFSubProcessName extends MAXTableDomain implements MboValueListener
{
    
    public FldWFSubProcessName(MboValue mbv) throws MXException, RemoteException
    {
        super(mbv);
        setRelationship("WFPROCESS", "processname = :subprocessname");
        setErrorMessage("workflow","NotValidSubProcess");
        ArrayList processList = new ArrayList();
        String list = "";
        // The list starts with the process being edited, so it never comes out empty.
        String processName = getMboValue().getMbo().getString("processname");
        processList.add(processName);
        checkHierSubProcess(getMboValue().getMbo(),processName,processList);
        String process = "";
        Iterator itr = processList.iterator();
        while (itr.hasNext()) {
            process = (String)itr.next();
            if (list.equals("")) {
                // Single quotes are doubled to keep the name a valid SQL literal, e.g. A'B becomes
                // 'A''B'.
                list ="'" + process.replace("'", "''") + "'";
            } else {
                list = list + ",'"+process.replace("'", "''")+"'";
            }
        }
		if (!list.equals("")) {
			setListCriteria("processname != :processname and (processname not in (" + list + 
			")) and objectname = :objectname and enabled = 1 and processrev = (select max(processrev) from wfprocess f where wfprocess.processname = f.processname and f.enabled = 1)");
		}
        else {
			setListCriteria("processname != :processname and objectname = :objectname and enabled = 1 and processrev = " +
                            "(select max(processrev) from wfprocess f where wfprocess.processname = f.processname and f.enabled = 1)"); 
        }
        // Picking a row from the lookup copies its PROCESSNAME into SUBPROCESSNAME.
        setLookupKeyMapInOrder(new String[] { "SUBPROCESSNAME" }, new String[] { "PROCESSNAME" });
        list="";
    }
    /**
     * Walks upward from processName: finds subprocess rows that name it, limited to the latest
     * enabled revision of their parent, adds each parent's name and recurses on it. For example,
     * if C is a subprocess of B and B of A, editing in C yields C, B, A. A parent reached by two
     * paths is added twice, which leaves the NOT IN list unchanged.
     */
    private void checkHierSubProcess(MboRemote wfSubProcess,String processName,ArrayList processList) throws MXException, RemoteException
    {
        MboSetRemote wfSubProcessSet = wfSubProcess.getMboSet("$wfsubprocess2","WFSUBPROCESS", "subprocessname='" + processName.replace("'", "''") + "'" + " and processrev = " +
				"(select max(processrev) from  wfprocess f where f.processname = wfsubprocess.processname and f.enabled = 1)");
        MboRemote subMbo = null;
        if (wfSubProcessSet.isEmpty()) {
            return;
        }
        int x = 0;
        // getMbo returns null past the last row, which ends the loop.
        while ((subMbo = wfSubProcessSet.getMbo(x)) != null){
            String processname = subMbo.getString("processname");
            processList.add(processname);
            checkHierSubProcess(subMbo,processname,processList);
            x++;
        }

    }
}
