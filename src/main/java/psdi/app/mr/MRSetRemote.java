package psdi.app.mr;

import psdi.mbo.MboSetRemote;

/**
 * Remote interface of the material request set.
 */
public interface MRSetRemote extends MboSetRemote
{
}
