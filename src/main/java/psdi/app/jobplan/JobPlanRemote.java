package psdi.app.jobplan;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * A job plan, as its callers see it.
 */
public interface JobPlanRemote extends MboRemote
{
	/**
	 * A null description keeps the current plan's description.
	 */
	public MboRemote revise(String description) throws MXException, RemoteException;
}
