package psdi.webclient.beans.contlease;

import java.rmi.RemoteException;

import psdi.app.contract.schedule.SchLeaseViewRemote;
import psdi.mbo.MboRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

/**
 * Bean Class for Revise Schedule
 */
public class ScheduleBean extends DataBean
{	
    public ScheduleBean(){}
    
    /**
	 * Revise Schedule
	 * 
	 * @throws RemoteException -
	 *             If session gets timed out
	 * @throws MXException -
	 *             Client side validation failed
     */
    public int reviseschedule() throws MXException, RemoteException
    {
    	// canReviseSchedule runs first, so any exception it throws stops the revision before
    	// reviseSchedule is called.
    	MboRemote mbo = getMbo();
    	((SchLeaseViewRemote)mbo).canReviseSchedule();
        ((SchLeaseViewRemote)mbo).reviseSchedule();
        refreshTable();
    	sessionContext.queueRefreshEvent();
        return 1;
    }
}
