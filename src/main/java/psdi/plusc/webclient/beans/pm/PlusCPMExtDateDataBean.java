/*
 * Drives a dialog for extension dates of the PM record in the main bean. On open, it asks that
 * record to add an extension-date row, passing true only for dialog id pluscxtdtcmt, and then
 * selects the last row. For dialog id pluscoxtdt, execute copies a non-null extdate from the row
 * to the record. cancelDialog blanks the record's extdate when the row has one. getPMMbo supplies
 * the record to all three methods.
 */
package psdi.plusc.webclient.beans.pm;

import java.rmi.RemoteException;

import psdi.app.pm.PMRemote;
import psdi.app.pm.PMSetRemote;
import psdi.plusc.app.pm.PlusCPMExtDateRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class PlusCPMExtDateDataBean extends DataBean {

	/**
	 * Standard initialization of Data
	 * 
	 * @throws RemoteException
	 *             , MXException
	 */
	/*
	 * (non-Javadoc)
	 * @see psdi.webclient.system.beans.DataBean#initialize()
	 */
	protected void initialize() throws RemoteException, MXException {

		try {
			PMRemote pm = getPMMbo();

			boolean setPrevDate = false;
			if (this.getId().equalsIgnoreCase("pluscxtdtcmt")) {
				setPrevDate = true;
			}

			pm.addPlusCPMExtDate(setPrevDate, null, false, null);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (MXException e) {
			e.printStackTrace();
		}
		super.initialize();
		// Selects the last row. With a count of 3, it moves to index 2.
		moveTo(getMboSet().count() - 1);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see psdi.webclient.system.beans.DataBean#execute()
	 */
	public synchronized int execute() throws MXException, RemoteException {

		if (this.getId().equalsIgnoreCase("pluscoxtdt")) {

			PMRemote pm = getPMMbo();
			PlusCPMExtDateRemote pmExtDate = (PlusCPMExtDateRemote) this.getMbo();
			if (!pmExtDate.isNull("extdate")) {
				pm.setValue("extdate", pmExtDate.getDate("extdate"),
						11L);
			}
		}
		return super.execute();
	}

	public PMRemote getPMMbo() throws RemoteException, MXException {
		DataBean pmBean = sessionContext.getCurrentApp().getDataBean(
				"MAINRECORD");
		PMSetRemote pmSet = (PMSetRemote) pmBean.getMboSet();
		int pos = 0;

		// When the main set has no current row (position -1), the record at index 0 is used.
		if (pmSet.getCurrentPosition() != -1) {
			pos = pmSet.getCurrentPosition();
		}
		PMRemote pm = (PMRemote) pmSet.getMbo(pos);
		return pm;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see psdi.webclient.system.beans.DataBean#cancelDialog()
	 */
	public int cancelDialog() throws MXException, RemoteException {
		PMRemote pm = getPMMbo();
		PlusCPMExtDateRemote pmExtDate = (PlusCPMExtDateRemote) this.getMbo();
		if (!pmExtDate.isNull("extdate")) {
			pm.setValue("extdate", "", 11L);
		}
		return super.cancelDialog();
	}

}
