package psdi.webclient.beans.labrep;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.app.labor.LabTransRemote;
import psdi.app.labor.LabTransSetRemote;
import psdi.mbo.MboSet;
import psdi.util.MXAccessException;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.AppBean;

/**
 * This class is the custom bean class if use desired to override the methods
 * from the base class which are not considered in the framework.
 */

public class LabTransAppBean extends AppBean
{

	public int CREATEINVC() throws MXException, RemoteException
	{
		try
		{
			Vector thisSet = getSelection();
			LabTransRemote thisMbo = null;
			int tmp = 0;
			if (thisSet.size() == 0)
			{
				throw new MXApplicationException("labor", "NoLabTransSelected");
			}
			// Every selected row must be uninvoiced and have genapprservreceipt set; the first row
			// that breaks either rule aborts the whole action with an application error.
			for (int size = thisSet.size(); size > tmp; tmp++)
			{
				if ((thisMbo = (LabTransRemote) thisSet.elementAt(tmp)) != null)
				{
					if (!thisMbo.isNull("invoicenum"))
					{
						throw new MXApplicationException("labor", "LabTransHasInvoice");
					}
					if (!thisMbo.getBoolean("genapprservreceipt"))
					{
						throw new MXApplicationException("labor", "LabTransNotApproved");
					}
				}
			}
		}
		catch (RemoteException ex)
		{
			ex.printStackTrace();
			throw ex;
		}
		// Returns 2 when every selected row passes the checks.
		return 2;
	}

	/**
	 * If user has not logged in for an Approve, Show esigdialog.
	 * 
	 * If user has not logged in for an Approve, user is popped logged in for esigoption. If user
	 * does not have authorization for a specific esigoption, access violation will be thrown.
	 * 
	 * User can only approve mbo that have APPRLABOR granted; for the others a warning is added.
	 * 
	 */
	public int APPRLABOR() throws MXException, RemoteException
	{
		// The e-signature check runs only on the first entry, before the long operation starts, so
		// it is not asked again when the framework calls back to run the long operation.
		if (!sessionContext.haslongOpStarted())
		{
			checkESigAuthenticated("APPRLABOR");
		}
		try
		{
			Vector thisSet = getSelection();
			LabTransRemote thisMbo = null;
			int tmp = 0;
			if (thisSet.size() == 0)
			{
				throw new MXApplicationException("labor", "NoLabTransSelectedForAppr");
			}
			// The approval loop runs only inside the long operation; save, reset and refresh wait
			// until the operation reports completion.
			if (sessionContext.runLongOp(this, "APPRLABOR"))
			{
				for (int size = thisSet.size(); size > tmp; tmp++)
				{
					if ((thisMbo = (LabTransRemote) thisSet.elementAt(tmp)) != null)
					{
						if (!thisMbo.sigopGranted("APPRLABOR"))
						{

							// Rows without the APPRLABOR grant are not approved, and the access
							// error is added as a warning on the row's set instead of being
							// thrown, so the other selected rows still get approved.
							try
							{
								Object args[] = { "Approve Labor", thisMbo.getThisMboSet().getParentApp() };
								throw new MXAccessException("access", "method", args);
							}
							catch (MXException e)
							{
								MboSet thisMboSet = (MboSet) thisMbo.getThisMboSet();
								thisMboSet.addWarning(e);
							}
						}
						else
						{
							thisMbo.approveLaborTransaction();
						}
					}
				}

			}
			if (sessionContext.haslongOpCompleted())
			{
				save();
				reset();
				sessionContext.queueRefreshEvent();
			}
		}
		catch (RemoteException ex)
		{
			ex.printStackTrace();
		}
		return 1;
	}

	/**
	 * BYLABOR is only passed if BYLABOR is granted. Otherwise a access exception will be thrown.
	 * 
	 */
	public int BYLABOR() throws MXException, RemoteException
	{
		// The grant is checked on the first row of the set only; an empty set passes with no
		// check.
		LabTransSetRemote labTransSet = (LabTransSetRemote) getMboSet();
		LabTransRemote labTransMbo = (LabTransRemote) labTransSet.getMbo(0);

		if ((labTransMbo != null) && (!labTransMbo.sigopGranted("BYLABOR")))
		{
			Object args[] = { "Enter By Labor", labTransMbo.getThisMboSet().getParentApp() };
			throw new MXAccessException("access", "method", args);
		}
		return 2;
	}

	/**
	 * BYTICKET is only passed if BYTICKET is granted. Otherwise a access exception will be thrown.
	 * 
	 */
	public int BYTICKET() throws MXException, RemoteException
	{
		LabTransSetRemote labTransSet = (LabTransSetRemote) getMboSet();
		LabTransRemote labTransMbo = (LabTransRemote) labTransSet.getMbo(0);

		if ((labTransMbo != null) && (!labTransMbo.sigopGranted("BYTICKET")))
		{
			Object args[] = { "Enter By Ticket", labTransMbo.getThisMboSet().getParentApp() };
			throw new MXAccessException("access", "method", args);
		}
		return 2;
	}

	/**
	 * BYWORKORD is only passed if BYWORKORD is granted. Otherwise a access exception will be
	 * thrown.
	 * 
	 */
	public int BYWORKORD() throws MXException, RemoteException
	{
		LabTransSetRemote labTransSet = (LabTransSetRemote) getMboSet();
		LabTransRemote labTransMbo = (LabTransRemote) labTransSet.getMbo(0);

		if ((labTransMbo != null) && (!labTransMbo.sigopGranted("BYWORKORD")))
		{
			Object args[] = { "Enter By Work Order", labTransMbo.getThisMboSet().getParentApp() };
			throw new MXAccessException("access", "method", args);
		}
		return 2;
	}
}
