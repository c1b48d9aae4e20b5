package psdi.app.inventory;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXMath;

/**
 * Inventory Usage Line reconciles database structures with the execution of an
 * inventory usage transaction. Used in Inventory Usage batches.
 * 
 */
public class InvUseLineSet extends MboSet implements InvUseLineSetRemote {

	// holds inv balance records by key.
	HashMap<String, MboRemote> invBalMap = new HashMap<String, MboRemote>();
	/**
	 * Holds physical count dates; only exposed through getPhyscntdateList, which returns this same
	 * list, so callers add to and read it directly.
	 */
	ArrayList<String> physcntdateList = new ArrayList<String>();

	/**
	 * Standard constructor.
	 * 
	 * @param ms
	 *            The database server.
	 * @exception MXException
	 *                A general exception has occurred.
	 * @exception RemoteException
	 *                A network error has occurred
	 */
	public InvUseLineSet(MboServerInterface ms) throws MXException,
			RemoteException {
		super(ms);
	}

	/**
	 * Returns a new <b>InvUseLine</b>.
	 * @exception MXException            A general exception has occurred.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new InvUseLine(ms);
	}

	/**
	 * Reconciles database structures and programming with the use transactions.
	 * Normally used for a dialog.
	 * @param matUseTransSet MboSet containing MatUseTrans Mbos
	 * @exception MXException          A general exception has occurred.
	 * @exception RemoteException      A network error has occurred
	 */
	public void copyInvUseLineSet(MboSetRemote matUseTransSet)
			throws MXException, RemoteException {
		MboRemote invUseLine = null;
		Vector selected = matUseTransSet.getSelection();
		if (selected.isEmpty() == false) {
			int size = selected.size();
			// Walks the selection from last to first, so lines are appended in reverse selection
			// order. The per-item duplicate check runs before each add, so a transaction selected
			// twice still yields one line.
			for (int x = size - 1; x >= 0; --x) {
				// Skips an issue transaction that already has an unsaved, undeleted line in this
				// set, so one issue gets at most one new return line.
				if (!sameMatUseTransFound((MboRemote) selected.get(x))) {
					invUseLine = addInvUseLineFromMatUseTrans((MboRemote) selected
							.get(x));
				}
			}
		}
	}

	/**
	 * check if a return being added to invuse is already present
	 * @param selectedIssue the selected issue transaction
	 * @return true if a new line for the same issue is already in the set
	 * @throws MXException A general exception has occurred.
	 * @throws RemoteException A network error has occurred
	 */
	public boolean sameMatUseTransFound(MboRemote selectedIssue)
			throws MXException, RemoteException {
		MboRemote invUseLine = null;
		int index = 0;
		while ((invUseLine = getMbo(index)) != null) {
			index++;
			// Only new lines count: saved lines and lines marked for deletion are ignored, so
			// re-selecting an issue after deleting its new line adds it again.
			if (invUseLine.toBeAdded() && !invUseLine.toBeDeleted()
					&& invUseLine.getInt("issueid") == selectedIssue
							.getInt("matusetransid")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks every selected reservation against the header usage type before any line is added, so
	 * one mismatch rejects the whole selection with no lines created. MIXED, or no InvUse owner,
	 * skips the check.
	 */
	public void copyInvReserveSet(MboSetRemote invReserveSet)
			throws MXException, RemoteException {
		MboRemote invRes = null;
		Vector selectedMbos = invReserveSet.getSelection();
		MboRemote invuse = getOwner();
		if ((invuse != null) && (invuse.isBasedOn("InvUse"))) {
			// Make sure we have a valid usage type
			String usetype = getTranslator().toInternalString("INVUSETYPE",
					invuse.getString("usetype"), invuse);
			if (!usetype.equalsIgnoreCase("MIXED")) // Allow Mixed users
			{
				for (Enumeration e = selectedMbos.elements(); e
						.hasMoreElements();) {
					invRes = (MboRemote) e.nextElement();
					if (usetype.equalsIgnoreCase("TRANSFER")) {
						// Under TRANSFER a reservation must name a destination storeroom or a full
						// PO and PO line; an issue-style reservation raises IncorrectUsageType.
						if ((invRes.getString("tostoreloc").equals(""))
								&& (invRes.getString("ponum").equals("") || invRes
										.getString("polinenum").equals(""))) {
							throw new MXApplicationException("inventory",
									"IncorrectUsageType");
						}
					} else if (usetype.equalsIgnoreCase("ISSUE")) {
						// Under ISSUE both PO number and PO line must be empty; any PO reference
						// raises IncorrectUsageType.
						if (!((invRes.getString("ponum").equals("")) && (invRes
								.getString("polinenum").equals("")))) {
							throw new MXApplicationException("inventory",
									"IncorrectUsageType");
						}

					}
				}
			}
		}
		for (Enumeration e = selectedMbos.elements(); e.hasMoreElements();) {
			invRes = (MboRemote) e.nextElement();
			addInvUseLineFromInvReserve(invRes);
		}
	}

	/**
	 * Add an Mbo to the MboSet from a inv reserve Mbo.
	 * 
	 * @param invRes
	 *            The source <b>InvReserve</b> Mbo.
	 * @return The newly added Mbo is returned as a remote interface.
	 * @exception MXException
	 *                A general exception has occurred.
	 * @exception RemoteException
	 *                A network error has occurred
	 */
	public MboRemote addInvUseLineFromInvReserve(MboRemote invRes)
			throws MXException, RemoteException {
		MboRemote newInvUseLine = addAtEnd();
		try {
			// The line type follows the reservation: no destination storeroom and an incomplete PO
			// reference means ISSUE, anything else TRANSFER. This mirrors the check in
			// copyInvReserveSet.
			if ((invRes.getString("tostoreloc").equals(""))
					&& (invRes.getString("ponum").equals("") || invRes
							.getString("polinenum").equals(""))) {
				newInvUseLine.setValue("usetype", getTranslator()
						.toExternalDefaultValue("INVUSETYPE", "ISSUE",
								newInvUseLine), NOACCESSCHECK);
			} else {
				newInvUseLine.setValue("usetype", getTranslator()
						.toExternalDefaultValue("INVUSETYPE", "TRANSFER",
								newInvUseLine), NOACCESSCHECK);
			}
			newInvUseLine.setValue("itemnum", invRes.getString("itemnum"), NOACCESSCHECK);
			newInvUseLine.setValue("itemsetid", invRes.getString("itemsetid"),
					NOACCESSCHECK);
			newInvUseLine.setValue("fromconditioncode",
					invRes.getString("conditioncode"), NOACCESSCHECK);
			newInvUseLine.setValue("siteid", invRes.getString("STORELOCSITEID"),
					NOACCESSCHECK);
			newInvUseLine.setValue("tositeid", invRes.getString("siteid"), NOACCESSCHECK);
			newInvUseLine
					.setValue("fromstoreloc", invRes.getString("location"), NOACCESSCHECK);
			// get quantity from Reserve after subtracting from it any pending
			// qty changes
			// get the requestnum for this reservation that is being added to the InvUseLineSet
			String requestnum = invRes.getString("requestnum");
			String siteid = invRes.getString("STORELOCSITEID");
			// Propogate the reserved qty for the requestnum and subtract the already staged, shipped, pending quantity
			double qty = invRes.getDouble("reservedqty") - ((InvUseLine) newInvUseLine).getPendingQty(requestnum, siteid)
							- invRes.getDouble("stagedqty") - invRes.getDouble("shippedqty");
			// get the reserved qty of the reservations that are already added
			// to the usage
			qty = qty - getQtyForReservationinSet(requestnum,newInvUseLine.getInt("invuselineid"));
			// Over-committed reservations give a zero-quantity line rather than a negative one.
			if (qty < 0)
				qty = 0;
			// The reservation's GL account is copied as the debit account except on TOOL lines.
			if (invRes.isNull("glaccount") == false
					&& getTranslator().toInternalString("LINETYPE",
							newInvUseLine.getString("linetype")).equals("TOOL") == false) {
				newInvUseLine.setValue("gldebitacct",
						invRes.getString("glaccount"), 11L);
			}
			newInvUseLine.setValue("quantity", qty, 3L);
			newInvUseLine.setValue("requestnum", invRes.getString("requestnum"),
					11L);
			newInvUseLine.setValue("wonum", invRes.getString("displaywonum"),
					NOACCESSCHECK);
			newInvUseLine.setValue("taskid", invRes.getString("displaytaskid"),
					NOACCESSCHECK);
			String issuetolabor = invRes.getString("issueto");
			// The issue-to value on the line is the labor record's person id, not the labor code.
			// It is set only when a matching labor row in the same org has a person id.
			if (issuetolabor != null && !issuetolabor.equals("")) {
				MboRemote labor = invRes
						.getMboSet(
								"$LABOR",
								"LABOR",
								"laborcode=:issueto and orgid=:orgid")
						.getMbo(0);
				if ((labor != null)) {
					if (labor.isNull("personid") == false) {
						newInvUseLine.setValue("issueto",
								labor.getString("personid"), NOACCESSCHECK);
					}
				}
			}
			if (newInvUseLine.getString("assetnum") == null
					|| newInvUseLine.getString("assetnum").equals(""))
				newInvUseLine.setValue("assetnum", invRes
						.getString("assetnum"), NOACCESSCHECK);
			newInvUseLine.setValue("location", invRes.getString("oplocation"),
					NOACCESSCHECK);
			newInvUseLine.setValue("mrnum", invRes.getString("mrnum"), NOACCESSCHECK);
			newInvUseLine.setValue("mrlinenum", invRes.getString("mrlinenum"),
					NOACCESSCHECK);
			newInvUseLine.setValue("ponum", invRes.getString("ponum"), NOACCESSCHECK);
			newInvUseLine.setValue("polinenum", invRes.getString("polinenum"),
					NOACCESSCHECK);
			newInvUseLine.setValue("porevisionnum", invRes
					.getString("porevisionnum"), NOACCESSCHECK);
			newInvUseLine.setValue("remark", invRes.getString("DESCRIPTION"),
					NOACCESSCHECK);
			newInvUseLine.setValue("tostoreloc",
					invRes.getString("tostoreloc"), NOACCESSCHECK);
			newInvUseLine.setValue("tositeid", invRes.getString("siteid"), NOACCESSCHECK);
			// Inspection requirement comes from the line's first PO line row, and only when a PO
			// number was copied.
			if (newInvUseLine.getString("ponum").equals("") == false) {
				MboRemote poline = newInvUseLine.getMboSet("POLINE").getMbo(0);
				if (poline != null){
					newInvUseLine.setValue("inspectionrequired", poline
							.getString("inspectionrequired"), NOACCESSCHECK);
				}
			}
			return (newInvUseLine);
		} catch (MXException m) {
			// Any failure while filling the line deletes it and removes it from the set, then
			// rethrows, so no half-filled line is left behind.
			newInvUseLine.delete();
			newInvUseLine.getThisMboSet().remove();
			throw m;
		} catch (RemoteException r) {
			newInvUseLine.delete();
			newInvUseLine.getThisMboSet().remove();
			throw r;
		}
	}

	/**
	 * Copies the spare part set into the InvUseLine Set
	 * 
	 * @param sparePartSet
	 *            The MboSet of spare parts.
	 * @exception MXException
	 *                A general exception has occurred.
	 * @exception RemoteException
	 *                A network error has occurred
	 */
	public void copySparePartSet(MboSetRemote sparePartSet)
			throws MXException, RemoteException {
		MboRemote sparePartMbo = null;
		Vector selectedMbos = sparePartSet.getSelection();
		for (Enumeration e = selectedMbos.elements(); e.hasMoreElements();) {
			sparePartMbo = (MboRemote) e.nextElement();
			MboRemote newInvUseLine = addAtEnd();
			try {
				MboRemote invuse = newInvUseLine.getOwner();
				if ((invuse != null) && (invuse.isBasedOn("InvUse"))) {
					// Take the usage type from the header unless it is mixed
					String usetype = getTranslator().toInternalString(
							"INVUSETYPE", invuse.getString("usetype"),
							newInvUseLine);
					// A line takes the header usage type unless the header is MIXED, in which case
					// it defaults to ISSUE. Without an InvUse owner, usetype is left untouched.
					if (!usetype.equalsIgnoreCase("MIXED")) // Allow Mixed users
					{
						newInvUseLine.setValue("usetype", invuse
								.getString("usetype"), NOACCESSCHECK);
					} else {
						newInvUseLine.setValue("usetype", getTranslator()
								.toExternalDefaultValue("INVUSETYPE", "ISSUE",
										newInvUseLine), NOACCESSCHECK);
					}
				}
				newInvUseLine.setValue("itemnum", sparePartMbo
						.getString("itemnum"), NOACCESSCHECK);
				newInvUseLine.setValue("itemsetid", sparePartMbo
						.getString("itemsetid"), NOACCESSCHECK);
				newInvUseLine.setValue("fromstoreloc", getOwner().getString(
						"fromstoreloc"), NOACCESSCHECK);
				// Spare parts and balances always start at quantity 1.
				newInvUseLine.setValue("quantity", "1", 11L);
			} catch (MXException m) {
				newInvUseLine.delete();
				newInvUseLine.getThisMboSet().remove();
				throw m;
			} catch (RemoteException r) {
				newInvUseLine.delete();
				newInvUseLine.getThisMboSet().remove();
				throw r;
			}
		}
	}

	/**
	 * Copies the inventory balances set into the InvUseLine Set
	 * 
	 * @param invBalancesSet
	 *            The MboSet of inventory balances.
	 * @exception MXException
	 *                A general exception has occurred.
	 * @exception RemoteException
	 *                A network error has occurred
	 */
	public void copyInvBalancesSet(MboSetRemote invBalancesSet)
			throws RemoteException, MXException {
		MboRemote invBalances = null;
		Vector selectedMbos = invBalancesSet.getSelection();
		for (Enumeration e = selectedMbos.elements(); e.hasMoreElements();) {
			invBalances = (MboRemote) e.nextElement();
			MboRemote newInvUseLine = addAtEnd();
			try {
				MboRemote invuse = newInvUseLine.getOwner();
				if ((invuse != null) && (invuse.isBasedOn("InvUse"))) {
					// Take the usage type from the header unless it is mixed
					String usetype = getTranslator().toInternalString(
							"INVUSETYPE", invuse.getString("usetype"),
							newInvUseLine);
					if (!usetype.equalsIgnoreCase("MIXED")) // Allow Mixed users
					{
						newInvUseLine.setValue("usetype", invuse
								.getString("usetype"), NOACCESSCHECK);
					} else {
						newInvUseLine.setValue("usetype", getTranslator()
								.toExternalDefaultValue("INVUSETYPE", "ISSUE",
										newInvUseLine), NOACCESSCHECK);
					}
				}
				newInvUseLine.setValue("itemnum", invBalances
						.getString("itemnum"), NOACCESSCHECK);
				newInvUseLine.setValue("itemsetid", invBalances
						.getString("itemsetid"), NOACCESSCHECK);
				newInvUseLine.setValue("siteid", invBalances
						.getString("siteid"), NOACCESSCHECK);
				newInvUseLine.setValue("tositeid", invBalances
						.getString("siteid"), NOACCESSCHECK);
				newInvUseLine.setValue("fromstoreloc", invBalances
						.getString("location"), NOACCESSCHECK);
				newInvUseLine.setValue("frombin",
						invBalances.getString("binnum"), 11L);
				newInvUseLine.setValue("fromconditioncode", invBalances
						.getString("conditioncode"), NOACCESSCHECK);
				newInvUseLine.setValue("fromlot",
						invBalances.getString("lotnum"), 11L);
				newInvUseLine.setValue("quantity", "1", 11L);
			} catch (MXException m) {
				newInvUseLine.delete();
				newInvUseLine.getThisMboSet().remove();
				throw m;
			} catch (RemoteException r) {
				newInvUseLine.delete();
				newInvUseLine.getThisMboSet().remove();
				throw r;
			}
		}
	}

	/**
	 * Add an Mbo to the MboSet from a use transaction.
	 * 
	 * @param matUseTrans
	 *            The source matrecusetrans Mbo.
	 * @return The newly added Mbo is returned as a remote interface.
	 * @exception MXException
	 *                A general exception has occurred.
	 * @exception RemoteException
	 *                A network error has occurred
	 */
	public MboRemote addInvUseLineFromMatUseTrans(MboRemote matUseTrans)
			throws MXException, RemoteException {
		MboRemote newInvUseLine = addAtEnd();
		try {
			// Do copy operations without data enforcement
			newInvUseLine.setValue("siteid", matUseTrans.getString("siteid"),
					11L);
			newInvUseLine.setValue("tositeid", matUseTrans.getString("tositeid"),
					11L);
			newInvUseLine.setValue("itemnum", matUseTrans.getString("itemnum"),
					NOACCESSCHECK);
			newInvUseLine.setValue("itemsetid", matUseTrans
					.getString("itemsetid"), 11L);
			newInvUseLine.setValue("fromconditioncode", matUseTrans
					.getString("conditioncode"), 11L);
			newInvUseLine.setValue("fromstoreloc", matUseTrans
					.getString("storeloc"), 11L);
			// Lines built from an issue transaction are always RETURN lines tied to that issue
			// through issueid.
			newInvUseLine.setValue("usetype", getTranslator()
					.toExternalDefaultValue("INVUSETYPE", "RETURN",
							newInvUseLine), NOACCESSCHECK);
			newInvUseLine.setValue("frombin",
					matUseTrans.getString("binnum"), 11L);
			newInvUseLine.setValue("fromlot",
					matUseTrans.getString("lotnum"), 11L);
			newInvUseLine.setValue("fromconditioncode",
					matUseTrans.getString("conditioncode"), 11L);
			newInvUseLine.setValue("returnagainstissue", true, NOACCESSCHECK);
			newInvUseLine.setValue("requestnum", matUseTrans
					.getString("requestnum"), 11L);
			// existing retures will be subtracted from the issued MatUseTrans
			// available for return quantity
			double qty = MXMath.abs(matUseTrans.getDouble("quantity"))	- matUseTrans.getDouble("qtyreturned")	-
							MXMath.abs(((InvUseLine)newInvUseLine).getInvUseLineQtyForReturn( matUseTrans.getInt("matusetransid")));
			if (qty < 0) qty = 0;
			newInvUseLine.setValue("quantity", qty, 11L);
			newInvUseLine.setValue("wonum", matUseTrans.getString("wonum"),
					11L);
			newInvUseLine.setValue("refwo", matUseTrans.getString("refwo"),
					11L);
			newInvUseLine.setValue("enteredastask", matUseTrans
					.getString("enteredastask"), 11L);
			newInvUseLine.setValue("taskid", matUseTrans.getString("taskid"),
					11L);
			newInvUseLine.setValue("issueto", matUseTrans.getString("issueto"),
					11L);
			newInvUseLine.setValue("location",
					matUseTrans.getString("location"), 11L);
			newInvUseLine
					.setValue("assetnum",
							matUseTrans.getString("ASSETNUM"), 11L);

			MboRemote assetMbo = matUseTrans.getMboSet("ROTASSET").getMbo(0);
			// A rotating asset may only be returned under the item it belongs to; a different item
			// number aborts the add and the line is removed.
			if (assetMbo != null		&& !newInvUseLine.getString("itemnum").equalsIgnoreCase(assetMbo.getString("itemnum"))) {
				Object[] param = { matUseTrans.getString("rotassetnum") };
				throw new MXApplicationException("inventory",
						"CannotReturnRotatingAsset", param);
			}
			newInvUseLine.setValue("rotassetnum", matUseTrans
					.getString("rotassetnum"), 11L);
			newInvUseLine.setValue("tositeid", matUseTrans
					.getString("tositeid"), 11L);
			newInvUseLine.setValue("remark", matUseTrans
					.getString("DESCRIPTION"), 11L);
			newInvUseLine.setValue("mrnum", matUseTrans.getString("mrnum"),
					11L);
			newInvUseLine.setValue("mrlinenum", matUseTrans
					.getString("mrlinenum"), 11L);
			newInvUseLine.setValue("ponum", matUseTrans.getString("ponum"),
					11L);
			newInvUseLine.setValue("polinenum", matUseTrans
					.getString("polinenum"), 11L);
			newInvUseLine.setValue("gldebitacct", matUseTrans
					.getString("gldebitacct"), 11L);
			newInvUseLine.setValue("glcreditacct", matUseTrans
					.getString("glcreditacct"), 11L);
			newInvUseLine.setValue("unitcost", matUseTrans
					.getDouble("unitcost"), NOACCESSCHECK);
			newInvUseLine.setValue("issueid", matUseTrans
					.getString("matusetransid"), 11L);
			// Setting fields readonly so that the fields being used for Return are not editable
			String edits[] = {"QUANTITY","ACTUALDATE","MEMO"};
			MboSetInfo msi = getMboSetInfo();
			// Makes every non-user-defined attribute read-only except QUANTITY, ACTUALDATE and
			// MEMO, so a return stays bound to its issue's data. Flag 7 is read-only.
			Map attrsOrig = msi.getAttributeDetails();
            Iterator attrIterator = attrsOrig.values().iterator();
		    while (attrIterator.hasNext()) {
		    	MboValueInfo mvi = (MboValueInfo)attrIterator.next();
		    	if ( mvi.isUserdefined() || Arrays.asList(edits).contains(mvi.getAttributeName()))
		    	{
		    		continue;
		    	}
				//ReadOnly = 7 Flag fields readOnly = true
				newInvUseLine.setFieldFlag(mvi.getAttributeName().toLowerCase(), READONLY, true);						
		    }
			return (newInvUseLine);
		} catch (MXException m) {
			newInvUseLine.delete();
			newInvUseLine.getThisMboSet().remove();
			throw m;
		} catch (RemoteException r) {
			newInvUseLine.delete();
			newInvUseLine.getThisMboSet().remove();
			throw r;
		}
	}

	/**
	 * Cache of balance records by caller-built key, kept for this set's lifetime until
	 * clearInvBalMap. getInvBalMap() returns the live map, not a copy.
	 */
	public MboRemote getInvBalMap(String key) throws MXException,
			RemoteException {
		return invBalMap.get(key);
	}

	public void putInvBalMap(String key, MboRemote invBalMbo)
			throws MXException, RemoteException {
		invBalMap.put(key, invBalMbo);

	}

	public HashMap<String, MboRemote> getInvBalMap() throws MXException,
			RemoteException {
		return invBalMap;

	}

	public void clearInvBalMap() throws MXException, RemoteException {
		invBalMap.clear();
	}

	// Checks that the owning usage has a storeroom, site and use type.
	public void validateInvUseData() throws MXException, RemoteException {
		MboRemote owner = getOwner();
		if ((owner != null) && (owner.isBasedOn("INVUSE"))) {
			// Checks run in order storeroom, site, use type; only the first missing field is
			// reported. No InvUse owner means no check.
			if (owner.getString("fromStoreloc").equals("")) {
				throw new MXApplicationException("inventory",
						"MissingRequiredStoreroomField");
			} else if (owner.getString("siteid").equals("")) {
				throw new MXApplicationException("inventory",
						"MissingRequiredSiteField");
			} else if (owner.getString("usetype").equals("")) {
				throw new MXApplicationException("inventory",
						"MissingRequiredUseTypeField");
			}
		}
	}

	// Overriding canAdd so that any Mbo of this set cannot be added unless the
	// parent InvUse is ENTERED
	public void canAdd() throws MXException {
		super.canAdd();
		try {
			MboRemote invUseRemote = getOwner();
			// With no owner, the InvUse is found through the first line's INVUSE relationship. An
			// empty ownerless set raises addinvuseline.
			if (invUseRemote == null) {
				if (getMbo(0) != null) {
					invUseRemote = getMbo(0).getMboSet("INVUSE").getMbo(0);
				}
			}
			if (invUseRemote != null && invUseRemote.isBasedOn("INVUSE")) {
				String invUseStatus = ((InvUseRemote) invUseRemote).getStatus();
				//cannot add unless Status is ENTERED
				if (!invUseStatus.equalsIgnoreCase("ENTERED")) {
					// Fetch the Default status and display message with external translation
					String status = ((InvUse)invUseRemote).getTranslator().toExternalDefaultValue(
							"INVUSESTATUS", "ENTERED",
							invUseRemote);
					Object[] params = { status };
					throw new MXApplicationException("inventory", "cannotAdd",
							params);
				}
			}
			else
			{
				throw new MXApplicationException("inventory", "addinvuseline");
			}
		} catch (RemoteException t) {
			// A RemoteException here is printed and swallowed, so the add is not blocked by it.
			t.printStackTrace();
		}
	}

	/**
	 * Sums quantity on undeleted lines with the given request number, leaving out the line with
	 * the given id; an empty set gives 0.
	 */
	public double getQtyForReservationinSet(String requestnum,int invuselineid) throws MXException,RemoteException{
		MboRemote invUseLine = null;
		double qty = 0;
		for (int i = 0; (invUseLine = getMbo(i)) != null ; i++) {
			if ((!invUseLine.toBeDeleted()) && (invUseLine.getString("requestnum").equals(requestnum)) && (invUseLine.getInt("invuselineid") != invuselineid)){
				qty += invUseLine.getDouble("quantity");
			}
		}
		return qty;
	}
	
	// Getting list of Physical count done dates
	public ArrayList<String> getPhyscntdateList() throws MXException, RemoteException{
		return this.physcntdateList;
	}
}
