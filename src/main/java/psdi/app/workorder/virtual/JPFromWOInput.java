/*
 * setJPAutoKey fills jpnum with a newly generated job plan key: it adds a jobplan row to an empty
 * related set, has that row generate its key, copies jpnum here and then calls remove on the set.
 */
package psdi.app.workorder.virtual;

import java.rmi.RemoteException;

import psdi.app.jobplan.JobPlan;
import psdi.app.jobplan.JobPlanSetRemote;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMbo;
import psdi.util.MXException;

public class JPFromWOInput extends NonPersistentMbo implements
		JPFromWOInputRemote {

	public JPFromWOInput(MboSet mboset) throws MXException, RemoteException {
		super(mboset);
	}

	public void setJPAutoKey() throws MXException, RemoteException {
		// The 1=2 clause keeps the set from loading any existing job plans.
		JobPlanSetRemote targetJobPlanSetRemote = (JobPlanSetRemote) getMboSet("$new", "jobplan", "1=2");
		JobPlan newJobPlan = (JobPlan) targetJobPlanSetRemote.add();
		newJobPlan.generateAutoKey();
		setValue("jpnum", newJobPlan.getString("jpnum"), 11L);
		targetJobPlanSetRemote.remove();
	}
}
