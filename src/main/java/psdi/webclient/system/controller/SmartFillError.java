package psdi.webclient.system.controller;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

/**
 * A set value error raised when the value typed into a smart fill field matched more than one
 * record; the matching records are looked up again when the lookup dialog asks for them.
 */
public class SmartFillError extends SetValueError
{
	private DataBean dataBean;

	public SmartFillError(String attribute, MXException exception, DataBean db, int row, MboSetRemote set)
	{
		super(attribute, exception, db, row, set);
		// Kept here as well, so that invalidate can drop it and make every later lookup return
		// null.
		this.dataBean = db;
		// 4 is the smart fill level (BaseInstance.EXCEPTION_SMARTFILL)
		this.errorType = BaseInstance.EXCEPTION_SMARTFILL;
	}

	/**
	 * Runs the smart fill for the entered value again and returns the records that match it, or
	 * null when the bean or the value is gone or the search fails.
	 */
	public MboSetRemote getSmartFillMboSet()
	{
		if (dataBean == null || getEnteredValue() == null)
			return null;
		try
		{
			// The search runs again on every call and is not cached, so it reflects the data of
			// that moment.
			return dataBean.smartFill(getRow(), getAttribute(), getEnteredValue(), false);
		}
		catch (MXException e)
		{
			// Failures are printed and end as null, so callers need only a null check.
			e.printStackTrace();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public void invalidate()
	{
		super.invalidate();
		// From here on, getSmartFillMboSet always returns null.
		dataBean = null;
	}
}
