package psdi.app.rsconfig;

import psdi.mbo.MboSetRemote;

/**
 * The columns that result set portlets may show for each application (RESULTSETCOLS), as their
 * callers see them.
 */
public interface ResultSetColsSetRemote extends MboSetRemote
{
}
