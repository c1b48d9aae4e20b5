package psdi.app.labor;

import psdi.mbo.MboSetRemote;

/**
 * Remote interface of the labor transaction set.
 */
public interface LabTransSetRemote extends MboSetRemote
{
}
