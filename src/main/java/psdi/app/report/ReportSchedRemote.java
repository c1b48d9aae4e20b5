package psdi.app.report;

import psdi.mbo.MboRemote;

/**
 * A schedule of a report (REPORTSCHED), as its callers see it.
 */
public interface ReportSchedRemote extends MboRemote
{
}
