/*
 * Holds job plans and exposes them remotely through JobPlanSetRemote.
 */
package psdi.app.jobplan;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * Set of job plans.
 */
public class JobPlanSet extends MboSet implements JobPlanSetRemote
{
	public JobPlanSet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
	}

	/**
	 * Every member is built as a JobPlan, so revise and generateAutoKey work on each record the
	 * set holds.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new JobPlan(ms);
	}
}
