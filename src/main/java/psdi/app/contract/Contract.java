package psdi.app.contract;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.mbo.StatefulMbo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A contract (CONTRACT) as each contract application sees it: its lines (CONTRACTLINE), the price
 * adjustment of its lines, the status of its lines, the release purchase orders and requests for
 * quotation made from its lines, and the assets and locations that it covers (CONTRACTASSET).
 * Internal contract statuses are those of the CONTRACTSTATUS domain.
 */
public class Contract extends StatefulMbo
{
	public Contract(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * A new contract waits for approval.
	 */
	public void add() throws MXException, RemoteException
	{
		super.add();
		// The translator gives the external value for WAPPR. Access checks, validation and actions
		// are skipped, so setting the default on add cannot be refused.
		setValue("status", getTranslator().toExternalDefaultValue(getStatusListName(), "WAPPR", this), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
	}

	protected String getStatusListName()
	{
		return "CONTRACTSTATUS";
	}

	// no status history is kept of contracts
	protected String getStatusHistoryName()
	{
		return null;
	}

	/**
	 * Refuses unless the contract has one of the internal statuses.
	 */
	protected void checkStatus(String key, String... statuses) throws MXException, RemoteException
	{
		// Compares the internal value, so synonyms of an allowed status pass. With no statuses
		// given, it always refuses.
		String status = getInternalStatus();
		for (String allowed : statuses)
			if (allowed.equals(status))
				return;
		// The message gets the contract number and the status as the user sees it.
		throw new MXApplicationException("contract", key, new Object[] {getString("contractnum"), getString("status")});
	}

	/**
	 * Refuses on a contract that is closed, canceled or revised.
	 */
	public void canPerformAction() throws MXException, RemoteException
	{
		String status = getInternalStatus();
		if (status.equals("CLOSE") || status.equals("CAN") || status.equals("REVISD"))
			throw new MXApplicationException("contract", "actionNotAllowed", new Object[] {getString("contractnum"), getString("status")});
	}

	// the selected records of a set, in order
	protected static Vector selection(MboSetRemote set, String key) throws MXException, RemoteException
	{
		// An empty selection throws with the caller's message key, so callers never go on with
		// nothing selected.
		Vector selected = set.getSelection();
		if (selected.isEmpty())
			throw new MXApplicationException("contract", key);
		return selected;
	}

	/**
	 * The new unit cost (NEWUNITCOST) of each selected line: its unit cost raised by the contract's
	 * price adjustment percentage (PRICEADJPCT).
	 */
	public void applyPriceAdjustment(ContractLineSetRemote lines) throws MXException, RemoteException
	{
		adjustPrices(lines);
	}

	// the adjusted cost of each selected line
	protected void adjustPrices(MboSetRemote lines) throws MXException, RemoteException
	{
		canPerformAction();
		// The percentage must be set and above -100. At -100 every cost would become zero, and
		// below it every cost would be negative.
		if (isNull("priceadjpct") || getDouble("priceadjpct") <= -100)
			throw new MXApplicationException("contract", "invalidPriceAdj");
		// For example, a percentage of 5 gives a factor of 1.05.
		double factor = 1 + getDouble("priceadjpct") / 100;
		for (Object o : selection(lines, "noLinesSelected"))
		{
			MboRemote line = (MboRemote) o;
			// The result is rounded to cents. For example, a cost of 7.33 raised by 10% gives
			// 8.063, which becomes 8.06.
			double cost = Math.round(line.getDouble(costAttribute()) * factor * 100) / 100.0;
			// Only NEWUNITCOST is written here; the cost itself changes in applyPriceToLines.
			line.setValue("newunitcost", cost, NOACCESSCHECK);
		}
	}

	/**
	 * The lines that have a new unit cost take it as their cost.
	 */
	public void applyPriceToLines() throws MXException, RemoteException
	{
		MboSetRemote lines = getMboSet(getLinesRelationship());
		MboRemote line;
		// The loop ends at the first null record, that is, past the last line.
		for (int i = 0; (line = lines.getMbo(i)) != null; i++)
		{
			if (!line.isNull("newunitcost"))
			{
				line.setValue(costAttribute(), line.getDouble("newunitcost"), NOACCESSCHECK);
				// Clearing NEWUNITCOST means a second run does not apply the same adjustment
				// again.
				line.setValueNull("newunitcost", NOACCESSCHECK);
			}
		}
	}

	/**
	 * The relationship of the lines whose price is adjusted.
	 */
	protected String getLinesRelationship()
	{
		// Subclasses override this, as LaborView does with CRAFTRATE. The price adjustment, the
		// applying of prices and the software contract copy all follow it.
		return "CONTRACTLINE";
	}

	/**
	 * The attribute of a line that holds its price.
	 */
	protected String costAttribute()
	{
		// Must be an attribute of the records that getLinesRelationship gives.
		return "unitcost";
	}

	/**
	 * Only an approved contract has line statuses changed.
	 */
	public void canChangeLineStatus() throws MXException, RemoteException
	{
		checkStatus("chgLineStatusNotAllowed", "APPR");
	}

	/**
	 * The selected lines take the line status chosen in the dialog (the contract's NEWLINESTATUS,
	 * a value of CONTLINESTATUS).
	 */
	public void changeLineStatus(ContractLineSetRemote lines) throws MXException, RemoteException
	{
		canChangeLineStatus();
		String status = getString("newlinestatus");
		// An empty dialog value is refused before any line changes.
		if (status.isEmpty())
			throw new MXApplicationException("contract", "noLineStatus");
		getTranslator().toInternalString("CONTLINESTATUS", status, this);
		for (Object o : selection(lines, "noLinesSelected"))
			((MboRemote) o).setValue("linestatus", status, NOACCESSCHECK);
	}

	/**
	 * Only an approved contract releases purchase orders.
	 */
	public void canCreateRelease() throws MXException, RemoteException
	{
		checkStatus("cannotCreateRelease", "APPR");
	}

	/**
	 * Requests for quotation are made from a contract that is not yet approved or is approved.
	 */
	public void canCreateRFQ() throws MXException, RemoteException
	{
		checkStatus("cannotCreateRFQ", "DRAFT", "WAPPR", "APPR");
	}

	// the numbers that the release dialog holds (CREATERELINPUT)
	protected MboRemote getCreateRelInput() throws MXException, RemoteException
	{
		// The first record of the dialog's set. It is null when there is none, and the callers
		// treat that as a missing number.
		return getMboSet("CREATERELINPUT", "CREATERELINPUT", "1=1").getMbo(0);
	}

	/**
	 * A release purchase order of the contract's vendor, numbered as the dialog says, with a line
	 * for each selected contract line at its unit cost and release quantity; it is saved with the
	 * contract.
	 */
	public MboRemote createRelease(ContractLineSetRemote lines) throws MXException, RemoteException
	{
		canCreateRelease();
		MboRemote input = getCreateRelInput();
		if (input == null || input.isNull("ponum"))
			throw new MXApplicationException("contract", "noPONum");
		// The selection is checked before anything is added, so an empty selection leaves no
		// purchase order behind.
		Vector selected = selection(lines, "noLinesSelected");
		// The number is checked against every purchase order, not only this contract's, so it must
		// be new.
		MboSetRemote existing = MXServer.getMXServer().getMboSet("PO", getUserInfo());
		SqlFormat sqf = new SqlFormat(this, "ponum = :1");
		sqf.setObject(1, "PO", "PONUM", input.getString("ponum"));
		existing.setWhere(sqf.format());
		if (!existing.isEmpty())
			throw new MXApplicationException("contract", "poExists", new Object[] {input.getString("ponum")});
		// The "1=0" where keeps the set empty apart from the new record.
		MboRemote po = getMboSet("$RELEASEPO", "PO", "1=0").add(NOACCESSCHECK);
		po.setValue("ponum", input.getString("ponum"), NOACCESSCHECK);
		po.setValue("vendor", getString("vendor"), NOACCESSCHECK);
		po.setValue("status", "WAPPR", NOACCESSCHECK);
		po.setValue("contractrefnum", getString("contractnum"), NOACCESSCHECK);
		po.setValue("orderdate", MXServer.getMXServer().getDate(), NOACCESSCHECK);
		MboSetRemote poLines = po.getMboSet("$RELEASEPOLINE", "POLINE", "1=0");
		int lineNum = 0;
		for (Object o : selected)
		{
			MboRemote line = (MboRemote) o;
			// An empty release quantity falls back to the line's order quantity. Zero or a
			// negative quantity is refused.
			double qty = line.isNull("releaseqty") ? line.getDouble("orderqty") : line.getDouble("releaseqty");
			if (qty <= 0)
				throw new MXApplicationException("contract", "invalidReleaseQty", new Object[] {line.getString("contractlinenum")});
			MboRemote poLine = poLines.add(NOACCESSCHECK);
			poLine.setValue("ponum", po.getString("ponum"), NOACCESSCHECK);
			// Lines are numbered 1, 2, 3 and so on, in selection order.
			poLine.setValue("polinenum", ++lineNum, NOACCESSCHECK);
			poLine.setValue("itemnum", line.getString("itemnum"), NOACCESSCHECK);
			poLine.setValue("itemsetid", line.getString("itemsetid"), NOACCESSCHECK);
			poLine.setValue("orderqty", qty, NOACCESSCHECK);
			poLine.setValue("unitcost", line.getDouble("unitcost"), NOACCESSCHECK);
			poLine.setValue("contractrefnum", getString("contractnum"), NOACCESSCHECK);
			// The released quantity adds up over releases. For example, 4 already released plus 6
			// now gives 10.
			line.setValue("releasedqty", line.getDouble("releasedqty") + qty, NOACCESSCHECK);
		}
		return po;
	}

	/**
	 * A request for quotation numbered as the dialog says, with a line for each selected contract
	 * line; it is saved with the contract.
	 */
	public MboRemote createRFQ(ContractLineSetRemote lines) throws MXException, RemoteException
	{
		canCreateRFQ();
		MboRemote input = getCreateRelInput();
		if (input == null || input.isNull("rfqnum"))
			throw new MXApplicationException("contract", "noRFQNum");
		Vector selected = selection(lines, "noLinesSelected");
		MboRemote rfq = getMboSet("$RFQ", "RFQ", "1=0").add(NOACCESSCHECK);
		rfq.setValue("rfqnum", input.getString("rfqnum"), NOACCESSCHECK);
		rfq.setValue("contractrefnum", getString("contractnum"), NOACCESSCHECK);
		rfq.setValue("status", "WAPPR", NOACCESSCHECK);
		MboSetRemote rfqLines = rfq.getMboSet("$RFQLINE", "RFQLINE", "1=0");
		int lineNum = 0;
		for (Object o : selected)
		{
			MboRemote line = (MboRemote) o;
			MboRemote rfqLine = rfqLines.add(NOACCESSCHECK);
			rfqLine.setValue("rfqnum", rfq.getString("rfqnum"), NOACCESSCHECK);
			// Numbered from 1 in selection order, as on releases.
			rfqLine.setValue("rfqlinenum", ++lineNum, NOACCESSCHECK);
			rfqLine.setValue("itemnum", line.getString("itemnum"), NOACCESSCHECK);
			// A request for quotation takes the full order quantity, not the release quantity.
			rfqLine.setValue("orderqty", line.getDouble("orderqty"), NOACCESSCHECK);
		}
		return rfq;
	}

	/**
	 * The assets that the contract does not cover yet.
	 */
	public MboSetRemote getAssetList() throws MXException, RemoteException
	{
		MboSetRemote assets = MXServer.getMXServer().getMboSet("ASSET", getUserInfo());
		// "is not null" is needed because a NOT IN against a subquery that yields a null matches
		// no rows at all.
		assets.setWhere(new SqlFormat(this, "assetnum not in (select assetnum from contractasset where contractnum = :contractnum and assetnum is not null)").format());
		// The reset makes the set fetch again under the new where.
		assets.reset();
		return assets;
	}

	/**
	 * The locations that the contract does not cover yet.
	 */
	public MboSetRemote getLocationsList() throws MXException, RemoteException
	{
		MboSetRemote locations = MXServer.getMXServer().getMboSet("LOCATIONS", getUserInfo());
		locations.setWhere(new SqlFormat(this, "location not in (select location from contractasset where contractnum = :contractnum and location is not null)").format());
		locations.reset();
		return locations;
	}

	/**
	 * The selected assets become assets that the contract covers.
	 */
	public void copyAssetsToContractAsset(MboSetRemote assets) throws MXException, RemoteException
	{
		copyToContractAsset(assets, "assetnum");
	}

	/**
	 * The selected locations become locations that the contract covers.
	 */
	public void copyLocationsToContractAsset(MboSetRemote locations) throws MXException, RemoteException
	{
		copyToContractAsset(locations, "location");
	}

	private void copyToContractAsset(MboSetRemote source, String attribute) throws MXException, RemoteException
	{
		canPerformAction();
		MboSetRemote covered = getMboSet("CONTRACTASSET");
		// Unlike selection(), an empty selection adds nothing and raises no error.
		for (Object o : source.getSelection())
		{
			MboRemote mbo = (MboRemote) o;
			MboRemote row = covered.add(NOACCESSCHECK);
			row.setValue("contractnum", getString("contractnum"), NOACCESSCHECK);
			// The attribute has the same name on the source and on CONTRACTASSET: assetnum or
			// location.
			row.setValue(attribute, mbo.getString(attribute), NOACCESSCHECK);
			row.setValue("siteid", mbo.getString("siteid"), NOACCESSCHECK);
		}
	}
}
