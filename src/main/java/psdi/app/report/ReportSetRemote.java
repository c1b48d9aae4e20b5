package psdi.app.report;

import psdi.mbo.MboSetRemote;

/**
 * The reports (REPORT), as their callers see them.
 */
public interface ReportSetRemote extends MboSetRemote
{
}
