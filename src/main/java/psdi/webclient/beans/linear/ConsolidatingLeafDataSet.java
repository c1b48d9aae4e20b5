/*
 * Data set whose loaded records all become elements of the set itself rather than separate items.
 */
package psdi.webclient.beans.linear;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

class ConsolidatingLeafDataSet extends DataSet {

    public ConsolidatingLeafDataSet(RESTClientSession targetSession, MboRemote mbo, DataSetInfo dsi, DataSet parentDataSet) throws MXException, RemoteException {
        super(targetSession, mbo, dsi, parentDataSet);
    }

    @Override
    public void loadData() throws MXException, RemoteException {
        if (!loaded) {
            super.loadData();
            // Drops the items produced by the base load, then passes each record in index order to
            // addElement until getMbo returns null.
            items = null;

            MboRemote mbo;
            for (int i = 0; (mbo = mboSet.getMbo(i)) != null; i++) {
                addElement(this, mbo);
            }
        }
    }

}
