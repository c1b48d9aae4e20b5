package psdi.app.bulletinboard;

import psdi.mbo.MboSetRemote;

/**
 * The view status of bulletin board messages, as its callers see it.
 */
public interface BBoardMSGStatusSetRemote extends MboSetRemote
{
}
