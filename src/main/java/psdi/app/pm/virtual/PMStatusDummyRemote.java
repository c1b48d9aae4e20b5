/*
 * Remote record interface for PMStatusDummy, declaring no extra methods.
 */
package psdi.app.pm.virtual;

import psdi.mbo.MboRemote;

public interface PMStatusDummyRemote extends MboRemote {

}
