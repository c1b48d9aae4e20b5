package psdi.app.dpamsws;

import psdi.mbo.MboRemote;

/**
 * A software suite, the owner of its components.
 */
public interface DPAMSWSuiteRemote extends MboRemote
{
}
