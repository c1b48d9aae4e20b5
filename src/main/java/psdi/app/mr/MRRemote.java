/*
 * Remote interface through which clients reach an MR record over RMI. Every method declares
 * RemoteException, and most also declare MXException. It extends StatefulMboRemote. It groups type
 * and status checks, the approve, unapprove and cancel actions, recurring-MR handling, ways of
 * filling lines from templates, requisitions, materials and spare parts, default storeroom and
 * site accessors, and an item reference table.
 */
package psdi.app.mr;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Vector;

import psdi.app.common.purchasing.ecomm.ECommHelperRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMboRemote;
import psdi.util.MXException;

public interface MRRemote extends StatefulMboRemote
{

	/**
	 * Boolean checks for the MR's type and status; each takes no arguments.
	 */
	public boolean isTransfer()
			throws MXException, RemoteException;

	public boolean isStandard()
			throws MXException, RemoteException;

	public boolean isWAPPR()
			throws MXException, RemoteException;

	public boolean isAPPR()
			throws MXException, RemoteException;

	public boolean isDraft()
			throws MXException, RemoteException;

	public boolean isClosed()
			throws MXException, RemoteException;

	public void completeLine(String s)
			throws MXException, RemoteException;

	public boolean makeRecurring()
			throws MXException, RemoteException;

	public boolean isRecurring()
			throws MXException, RemoteException;

	public void undoChangeToRecurring()
			throws MXException, RemoteException;

	/**
	 * Takes the set the new MR belongs to plus two strings named datetext and colon, and returns
	 * the created record.
	 */
	public MboRemote createNewRecurringMR(MRSetRemote mrset, String datetext, String colon)
			throws MXException, RemoteException;

	public void copyMRfromTemplate(MboRemote mrtemplate)
			throws MXException, RemoteException;

	/**
	 * Both line-filling methods take an MR set and a materials set.
	 */
	public void addMRLinesFromExistingRequisitions(MboSetRemote mr, MboSetRemote materials)
			throws MXException, RemoteException;

	public void addMRLinesFromMaterials(MboSetRemote mr, MboSetRemote materials)
			throws MXException, RemoteException;

	public void cancelMR()
			throws MXException, RemoteException;

	public void approveMR()
			throws MXException, RemoteException;

	public void unApproveMR()
			throws MXException, RemoteException;

	public void setDefaultStoreLoc(String newdefaultStoreLoc)
			throws RemoteException;

	public void setDefaultStoreLocSite(String newdefaultStoreLocSite)
			throws RemoteException;

	public void modifyCreationDate()
			throws MXException, RemoteException;

	/**
	 * Takes a target site id and an int array of keys.
	 */
	public void copyMRLines(String tositeid, int keys[])
			throws MXException, RemoteException;

	public Vector getAllHistoricalTransactions()
			throws MXException, RemoteException;

	public MboRemote createRecurringReqs()
			throws MXException, RemoteException;

	public String getTotalCostCurrencyCode()
			throws MXException, RemoteException;

	public void copySpareParts(MboSetRemote mrLines)
			throws MXException, RemoteException;

	public ECommHelperRemote getECommHelperRemote()
			throws RemoteException;

	public String getDefaultStoreLoc()
			throws RemoteException;

	public String getDefaultStoreLocSite()
			throws RemoteException;

	public void lineCompleted()
			throws MXException, RemoteException;

	/**
	 * Paired with setItemReferenceHashtable below, which stores one record under a String key.
	 */
	public Hashtable getItemReferenceHashtable()
			throws MXException, RemoteException;

	public void setItemReferenceHashtable(String s, MboRemote mboremote)
			throws MXException, RemoteException;
}
