package psdi.app.labor;

import psdi.mbo.MboSetRemote;

/**
 * Remote interface of the set of labor records.
 */
public interface LaborSetRemote extends MboSetRemote
{
}
