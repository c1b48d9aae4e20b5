package psdi.webclient.beans.rfq;

import java.rmi.RemoteException;

import psdi.app.rfq.RFQVendorRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

/**
 * The Create PO dialog of the vendor table: its OK makes the purchase order of the current
 * vendor's awarded quotation lines, numbered as the dialog says, and saves it.
 */
public class CreatePOBean extends DataBean
{
    @Override
    public int execute() throws MXException, RemoteException
    {
        // The vendor is the parent bean's current record, which must be an RFQVendorRemote.
        RFQVendorRemote vendor = (RFQVendorRemote) parent.getMbo();
        vendor.createPO(getMbo().getString("ponum"));
        // The parent is saved; this dialog's record only supplies the PO number.
        parent.save();
        return 1;
    }
}
