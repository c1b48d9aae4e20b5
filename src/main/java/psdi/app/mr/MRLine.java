package psdi.app.mr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXMath;

/**
 * A line of a material request: an item, material or service, its quantity and costs; its cost
 * lines (MRCOST) share its line cost by percentage.
 */
public class MRLine extends Mbo implements MRLineRemote
{
	public MRLine(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}

	/**
	 * A line added under a request takes its number and site, and the next line number.
	 */
	public void add() throws MXException, RemoteException
	{
		super.add();
		MboRemote mr = getOwner();
		// Only an owning MR gives the number and site; otherwise the caller sets them.
		if (mr != null && mr.isBasedOn("MR"))
		{
			setValue("mrnum", mr.getString("mrnum"), 11L);
			setValue("siteid", mr.getString("siteid"), 11L);
		}
		setValue("mrlinenum", (int) getThisMboSet().max("mrlinenum") + 1, 11L);
		// ITEM is the default only where the caller has not set a line type.
		if (isNull("linetype"))
			setValue("linetype", getTranslator().toExternalDefaultValue("LINETYPE", "ITEM", this), 11L);
	}

	public String getInternalLineType() throws MXException, RemoteException
	{
		return getTranslator().toInternalString("LINETYPE", getString("linetype"), this);
	}

	/**
	 * The total cost of the request: the line costs of its lines.
	 */
	public double reCalculateTotalCost() throws MXException, RemoteException
	{
		// Sums the set this line is in, which is the request's lines.
		return getThisMboSet().sum("linecost");
	}

	/**
	 * Shares the line cost among the line's cost lines by their percentages.
	 */
	public void setLineCosts(double lineCost) throws MXException, RemoteException
	{
		MboSetRemote costs = getMboSet("MRCOST");
		MboRemote cost;
		for (int i = 0; (cost = costs.getMbo(i)) != null; i++)
		{
			// The percentage is a whole number: 25 gives 0.25, so a line cost of 200 and a qty of
			// 8 give cost 50 and quantity 2. The shares are not checked to add up to 100.
			double share = cost.getDouble("percentage") / 100;
			cost.setValue("linecost", MXMath.multiply(lineCost, share), 11L);
			cost.setValue("quantity", MXMath.multiply(getDouble("qty"), share), 11L);
		}
	}

	/**
	 * A line taken from a storeroom needs a quantity above zero.
	 */
	public void validateQty() throws MXException, RemoteException
	{
		// Zero and negative quantities are both refused.
		if (getDouble("qty") <= 0)
			throw new MXApplicationException("mr", "qtyMustBePositive", new Object[] {getString("mrlinenum")});
	}
}
