/*
 * Loads the attachment list as table data without the base bean's move to row 0.
 */
package psdi.webclient.beans.doclinks;

import java.rmi.RemoteException;

import psdi.util.MXException;

public class DocLinksControlBean extends DocLinksBean {
	@Override
	protected void initialize() throws MXException, RemoteException {
		hasTableData = true;
		super.initializeControl();
		hasTableData = false;
	}
}
