/*
 * Groups the records added to one set into a single run. The first add fixes the run id and date,
 * and giveRun later requeries that run in add order.
 */
package psdi.app.pm;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.server.MXServer;
import psdi.util.MXException;

public class WogenSet extends MboSet implements WogenSetRemote
{

	public WogenSet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new Wogen(ms);
	}

	private Date runDate = null;
	private int runID;
	private int nextRunOrder = 1;

	public void setupWogen(Wogen mbo) throws MXException, RemoteException
	{
		// Only the first record added sets runID from its own WOGENID and takes the server date.
		// Later records reuse both.
		if (runDate == null)
		{
			runID = mbo.getInt("WOGENID");
			runDate = MXServer.getMXServer().getDate();
		}
		mbo.setValue("runID", runID, NOACCESSCHECK);
		mbo.setValue("runDate", runDate, NOACCESSCHECK);
		// The post-increment numbers records 1, 2, 3 in add order, which giveRun sorts on.
		mbo.setValue("runOrder", nextRunOrder++, 11L);
	}

	public void giveRun() throws MXException, RemoteException
	{
		reset();
		setWhere("runid = " + runID);
		setOrderBy("runorder");
	}

	public void dispose() throws MXException, RemoteException
	{
		deleteAll();
		save();
	}
}
