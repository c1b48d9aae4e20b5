package psdi.app.asset.virtual;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.NonPersistentMboSet;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * The report of an asset's downtime (DOWNTIMEREPORT, in memory): execute writes the stretch from
 * its start to its end as a downtime record (ASSETSTATUS) of the owning asset and adds its hours
 * to the asset's total downtime.
 */
public class DowntimeReportSet extends NonPersistentMboSet
{
	public DowntimeReportSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new Mbo(ms);
	}

	/**
	 * The report is one record: moving to the first makes it when the set has none.
	 */
	public MboRemote moveFirst() throws MXException, RemoteException
	{
		// On an empty set this adds the one record, so callers always get a report to fill.
		if (getMbo(0) == null)
			return addAtEnd(NOACCESSCHECK);
		return super.moveFirst();
	}

	/**
	 * An end before the start is refused and nothing is written.
	 */
	public void execute() throws MXException, RemoteException
	{
		MboRemote asset = getOwner();
		MboRemote report = getMbo(0);
		// Without an owning asset or a report record, nothing is written and no error is raised.
		if (asset == null || report == null)
			return;
		Date start = report.getDate("startdate");
		Date end = report.getDate("enddate");
		if (start == null || end == null)
			throw new MXApplicationException("asset", "downtimeDatesRequired");
		// Equal start and end dates are allowed and give 0 hours.
		if (end.before(start))
			throw new MXApplicationException("asset", "downtimeEndBeforeStart");
		// For example, 08:00 to 14:30 gives 23,400,000 ms, which is 6.5 hours.
		double hours = (end.getTime() - start.getTime()) / 3600000.0;
		// The where clause 1=0 loads no existing rows, so the set holds only the record added
		// here.
		MboSetRemote history = asset.getMboSet("$DOWNTIME", "ASSETSTATUS", "1=0");
		MboRemote down = history.add(NOACCESSCHECK);
		down.setValue("assetnum", asset.getString("assetnum"), NOACCESSCHECK);
		down.setValue("siteid", asset.getString("siteid"), NOACCESSCHECK);
		down.setValue("changedate", start, NOACCESSCHECK);
		down.setValue("enddate", end, NOACCESSCHECK);
		down.setValue("downtime", hours, NOACCESSCHECK);
		down.setValue("code", report.getString("code"), NOACCESSCHECK);
		down.setValue("changeby", getUserInfo().getUserName(), NOACCESSCHECK);
		asset.setValue("totdowntime", asset.getDouble("totdowntime") + hours, NOACCESSCHECK);
		// Saving the asset's set writes the new total. The downtime record was added through a set
		// related to the asset.
		asset.getThisMboSet().save();
	}
}
