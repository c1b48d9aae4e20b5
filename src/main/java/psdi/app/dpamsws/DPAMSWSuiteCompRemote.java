package psdi.app.dpamsws;

import psdi.mbo.MboRemote;

/**
 * A component (software name and required version range) of a software suite.
 */
public interface DPAMSWSuiteCompRemote extends MboRemote
{
}
