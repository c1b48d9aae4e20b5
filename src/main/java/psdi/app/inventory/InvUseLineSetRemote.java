/*
 * Declares the remote contract of the inventory usage line set. Its string constants name the
 * related object sets, such as POLINE and ROTASSET, through which lines are read. Its operations
 * turn selected reservations, spare parts, balances or issue transactions into new lines. The
 * implementing set adds each new line at the end and, if filling one fails, deletes and removes
 * that line before rethrowing.
 */
package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * Inventory Usage Line reconciles database structures with the execution of an
 * inventory usage transaction. Used in Inventory Usage batches.
 * 
 */
public interface InvUseLineSetRemote extends MboSetRemote {

	public static final String ITEM = "ITEM";
	public static final String INVBALANCES = "INVBALANCES";
	public static final String INVBALANCESCC = "INVBALANCESCC";
	public static final String INVENTORY = "INVENTORY";
	public static final String ROTASSET = "ROTASSET";
	public static final String INVLOT = "INVLOT";
	public static final String INVUSELINESPLIT = "INVUSELINESPLIT";
	public static final String INVUSELINE = "INVUSELINE";
	public static final String INVBALANCESBIN = "INVBALANCESBIN";
	public static final String SPLITINVUSELINE = "SPLITINVUSELINE";
	public static final String ITEMCONDITION = "ITEMCONDITION";
	/**
	 * Unlike the constants around it, this one's value differs from its name.
	 */
	public static final String FROMINVENTORYSTATUS = "MXAMFROMINVENTORYSTATUS";
	public static final String ROTATINGASSET = "ROTATINGASSET";
	public static final String FROMLOCATION = "FROMLOCATION";
	public static final String INVBALANCES_BINLOT = "INVBALANCES_BINLOT";
	public static final String INVBALANCES_BINNOLOT = "INVBALANCES_BINNOLOT";
	public static final String TOINVENTORY = "TOINVENTORY";
	public static final String TOLOCINVENTORY = "TOLOCINVENTORY"; 
	public static final String INVRESERVE = "INVRESERVE"; 	
	public static final String TOLOCATIONS = "TOLOCATIONS";
	public static final String INVUSE = "INVUSE";
	public static final String SPLITUSELINE = "SPLITUSELINE";
	public static final String INVRESERVEFORUSELINE = "INVRESERVEFORUSELINE";
	public static final String RESERVATION = "RESERVATION";
	public static final String MATUSETRANSFORUSELINE = "MATUSETRANSFORUSELINE";
	public static final String ISSUEDITEMFORRETURN = "ISSUEDITEMFORRETURN";
	public static final String MATRECSTAGETRANSFER = "MATRECSTAGETRANSFER";	
	public static final String MATRECSHIPTRANSFER = "MATRECSHIPTRANSFER";	
	public static final String LINESPLIT = "LINESPLIT";
	public static final String INVBALANCESLOT = "INVBALANCESLOT";
	public static final String POLINE = "POLINE";
	public static final String MATRECSHIPRECEIPT = "MATRECSHIPRECEIPT";

	/**
	 * Reconciles database structures and programming with the use transactions.
	 * Normally used for a dialog.
	 * @param matUseTransSet MboSet containing MatUseTrans Mbos
	 * @exception MXException          A general exception has occurred.
	 * @exception RemoteException      A network error has occurred
	 */
	public void copyInvUseLineSet(MboSetRemote matUseTransSet)
			throws MXException, RemoteException;

	/**
	 * For a header that is not MIXED, ISSUE rejects any selected reservation with a PO number or
	 * line. TRANSFER rejects one that has no to-storeroom and lacks either its PO number or line.
	 * Lines are added only after every selection passes.
	 */
	public void copyInvReserveSet(MboSetRemote invReserveSet)
			throws MXException, RemoteException;

	/**
	 * Quantity is reserved minus pending, staged, shipped and other lines for the same request,
	 * floored at zero; for example, 10 reserved, 2 staged and 3 elsewhere gives 5.
	 */
	public MboRemote addInvUseLineFromInvReserve(MboRemote invRes)
			throws MXException, RemoteException;

	/**
	 * Each selected spare part becomes a line of quantity 1 from the header's storeroom.
	 */
	public void copySparePartSet(MboSetRemote sparePartSet) throws MXException,
			RemoteException;

	/**
	 * Each selected balance becomes a line of quantity 1 carrying its location, bin, lot and
	 * condition.
	 */
	public void copyInvBalancesSet(MboSetRemote invBalancesSet)
			throws RemoteException, MXException;

	// Validate inv use data
	public void validateInvUseData() throws MXException, RemoteException;

}
