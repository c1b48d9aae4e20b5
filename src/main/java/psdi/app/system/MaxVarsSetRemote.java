package psdi.app.system;

import psdi.mbo.MboSetRemote;

/**
 * The system variables (MAXVARS) of the whole system, an organization or a site.
 */
public interface MaxVarsSetRemote extends MboSetRemote
{
}
