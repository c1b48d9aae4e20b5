/*
 * Two table actions run the same pre-check on the current RFQ vendor row, passing true for a
 * purchase order and false for a contract, and return 2 if the check throws nothing.
 */
package psdi.webclient.beans.rfq;

import java.rmi.RemoteException;

import psdi.app.rfq.RFQVendorRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class QuotationsVendorTableBean extends DataBean {

    public QuotationsVendorTableBean() {

    }

    public int createpo() throws MXException, RemoteException {
        RFQVendorRemote rfqRemote = (RFQVendorRemote)this.getMbo();
        rfqRemote.checkingBeforeCreatePOCont(true);
        return 2;
    }

    public int createcont() throws MXException, RemoteException {
        RFQVendorRemote rfqRemote = (RFQVendorRemote)this.getMbo();
        rfqRemote.checkingBeforeCreatePOCont(false);
        return 2;
    }

}
