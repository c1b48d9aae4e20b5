package psdi.app.jobplan;

import psdi.mbo.MboSetRemote;

/**
 * Remote interface of the set of job plans.
 */
public interface JobPlanSetRemote extends MboSetRemote
{
}
