package psdi.app.contract.schedule;

import java.rmi.RemoteException;
import java.util.Calendar;

import psdi.app.contract.lease.LeaseView;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A lease contract with its payment schedule (PAYMENTSCHEDULE): the cost of its lines paid in
 * NUMPAYMENTS monthly payments from its STARTDATE.
 */
public class SchLeaseView extends LeaseView implements SchLeaseViewRemote
{
	public SchLeaseView(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * The schedule of an approved lease with a number of payments and a start date is revised.
	 */
	public void canReviseSchedule() throws MXException, RemoteException
	{
		checkStatus("cannotReviseSchedule", "APPR");
		// A positive number of payments and a start date are both needed to lay out a schedule.
		if (getInt("numpayments") <= 0 || isNull("startdate"))
			throw new MXApplicationException("contract", "noPaymentTerms", new Object[] {getString("contractnum")});
	}

	/**
	 * The payments not yet paid are made again: what the lines cost less what has been paid,
	 * shared over the payments left, one a month after the last paid one (or the start date).
	 */
	public void reviseSchedule() throws MXException, RemoteException
	{
		MboSetRemote schedule = getMboSet("PAYMENTSCHEDULE");
		double total = 0;
		MboSetRemote lines = getMboSet(getLinesRelationship());
		MboRemote line;
		for (int i = 0; (line = lines.getMbo(i)) != null; i++)
			total += line.getDouble("orderqty") * line.getDouble("unitcost");
		double paid = 0;
		int paidCount = 0;
		MboRemote payment;
		for (int i = 0; (payment = schedule.getMbo(i)) != null; i++)
		{
			// Paid payments are kept and counted; unpaid ones are deleted and made again below.
			if (payment.getBoolean("paid"))
			{
				paid += payment.getDouble("amount");
				paidCount++;
			}
			else
				payment.delete(NOACCESSCHECK);
		}
		int left = getInt("numpayments") - paidCount;
		Calendar due = Calendar.getInstance();
		due.setTime(getDate("startdate"));
		// The first new payment falls the paid count of months after the start date, for example
		// three months after it when three are paid.
		due.add(Calendar.MONTH, paidCount);
		// For example, a total of 1000 with 400 paid and 3 payments left gives 200.00 each. With
		// none left the amount is 0 and no rows are added.
		double amount = left <= 0 ? 0 : Math.round((total - paid) / left * 100) / 100.0;
		for (int n = 1; n <= left; n++)
		{
			MboRemote row = schedule.add(NOACCESSCHECK);
			row.setValue("contractnum", getString("contractnum"), NOACCESSCHECK);
			// Payment numbers continue after the paid ones.
			row.setValue("paymentnum", paidCount + n, NOACCESSCHECK);
			row.setValue("duedate", due.getTime(), NOACCESSCHECK);
			row.setValue("amount", amount, NOACCESSCHECK);
			due.add(Calendar.MONTH, 1);
		}
	}
}
