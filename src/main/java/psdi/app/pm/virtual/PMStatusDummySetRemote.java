/*
 * Remote set interface declaring no methods beyond those of MboSetRemote.
 */
package psdi.app.pm.virtual;

import psdi.mbo.MboSetRemote;

public interface PMStatusDummySetRemote extends MboSetRemote {

}
