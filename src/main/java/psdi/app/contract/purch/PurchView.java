package psdi.app.contract.purch;

import java.rmi.RemoteException;
import psdi.app.contract.Contract;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A purchase contract (PURCHVIEW on CONTRACT).
 */
public class PurchView extends Contract implements PurchViewRemote
{
	public PurchView(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * A contract is revised once it is approved.
	 */
	public void canReviseContract() throws MXException, RemoteException
	{
		checkStatus("cannotRevise", "APPR");
		// A later revision with the same number and organization means this one is already
		// revised. Only the latest approved revision may be revised.
		MboSetRemote revisions = getMboSet("$LATERREVISIONS", "PURCHVIEW", "contractnum = :contractnum and orgid = :orgid and revisionnum > :revisionnum");
		// The reset makes the check read current records.
		revisions.reset();
		if (!revisions.isEmpty())
			throw new MXApplicationException("contract", "cannotRevise", new Object[] {getString("contractnum"), getString("status")});
	}

	/**
	 * A new revision of the approved contract, added to this contract's set with the next
	 * revision number, the status PNDREV and the revision's comments; the contract itself stays
	 * approved meanwhile.
	 */
	public MboRemote reviseContract(String revComments) throws MXException, RemoteException
	{
		canReviseContract();
		MboRemote revision = copy();
		// For example, revision 2 gives revision 3. Validation is skipped, so the copied status
		// and number are not checked here.
		revision.setValue("revisionnum", getInt("revisionnum") + 1, NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
		revision.setValue("status", "!PNDREV!", NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
		// Null clears the comments copied from the original rather than keeping them.
		if (revComments == null)
			revision.setValueNull("revcomments", NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
		else
			revision.setValue("revcomments", revComments, NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
		return revision;
	}

	/**
	 * The costs of the releases show once the contract has released a purchase order.
	 */
	public void canViewRelCost() throws MXException, RemoteException
	{
		// The RELEASEPO relationship must hold at least one purchase order.
		if (getMboSet("RELEASEPO").isEmpty())
			throw new MXApplicationException("contract", "noReleases", new Object[] {getString("contractnum")});
	}

	/**
	 * Sites are authorized on a contract that is still in force.
	 */
	public void canAuthSites() throws MXException, RemoteException
	{
		// Follows the same rule as every other action: not closed, canceled or revised.
		canPerformAction();
	}

	/**
	 * A software contract is made from an approved purchase contract that has lines.
	 */
	public void canCreateSWLic() throws MXException, RemoteException
	{
		checkStatus("cannotCreateSWLic", "APPR");
		// The lines come from the same relationship that createSWLic copies from.
		if (getMboSet(getLinesRelationship()).isEmpty())
			throw new MXApplicationException("contract", "noLinesSelected");
	}

	/**
	 * The software contract of the purchase contract: its vendor and lines, its number the
	 * purchase contract's followed by S; saved with this contract.
	 */
	public void createSWLic() throws MXException, RemoteException
	{
		MboRemote sfw = getMboSet("$SFWCONTRACT", "PURCHVIEW", "1=0").add(NOACCESSCHECK);
		// For example, contract 1001 gives 1001S. The number depends only on the purchase
		// contract's number.
		sfw.setValue("contractnum", getString("contractnum") + "S", NOACCESSCHECK);
		sfw.setValue("contracttype", "SOFTWARE", NOACCESSCHECK);
		sfw.setValue("vendor", getString("vendor"), NOACCESSCHECK);
		sfw.setValue("status", "DRAFT", NOACCESSCHECK);
		sfw.setValue("orgid", getString("orgid"), NOACCESSCHECK);
		MboSetRemote lines = getMboSet(getLinesRelationship());
		MboSetRemote sfwLines = sfw.getMboSet("$SFWLINES", "CONTRACTLINE", "1=0");
		MboRemote line;
		for (int i = 0; (line = lines.getMbo(i)) != null; i++)
		{
			MboRemote copy = sfwLines.add(NOACCESSCHECK);
			for (String attribute : new String[] {"contractlinenum", "itemnum", "itemsetid", "description", "linestatus"})
				copy.setValue(attribute, line.getString(attribute), NOACCESSCHECK);
			copy.setValue("orderqty", line.getDouble("orderqty"), NOACCESSCHECK);
			copy.setValue("unitcost", line.getDouble("unitcost"), NOACCESSCHECK);
			// Each copied line points to the new software contract, not the purchase contract.
			copy.setValue("contractnum", sfw.getString("contractnum"), NOACCESSCHECK);
		}
	}
}
