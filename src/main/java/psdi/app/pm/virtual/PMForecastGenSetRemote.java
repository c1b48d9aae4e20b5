/*
 * Remote interface for the forecast set, adding nothing of its own.
 */
package psdi.app.pm.virtual;

import psdi.mbo.NonPersistentMboSetRemote;

public interface PMForecastGenSetRemote extends NonPersistentMboSetRemote
{
	
}
