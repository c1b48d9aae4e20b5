/*
 * Creates a new revision of the job plan shown in the parent bean. When a revision is returned, it
 * moves the parent to it by unique ID and queues a refresh.
 */
package psdi.plusc.webclient.beans.jobplan;

import java.rmi.RemoteException;

import psdi.app.jobplan.JobPlanRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class ReviseJobPlanBean extends DataBean
{
    // revise job plan
    public int execute() throws MXException, RemoteException
    {
        JobPlanRemote pluscjp = (JobPlanRemote)parent.getMbo();
        JobPlanRemote newJobPlanRev = (JobPlanRemote)pluscjp.revise(null);
        if(newJobPlanRev != null)
        {
            parent.getMboForUniqueId(newJobPlanRev.getUniqueIDValue());
            sessionContext.queueRefreshEvent();
        }
        return 1;
    }


}
