/*
 * Holds work orders as child datasets. loadChildren rebuilds the children from the MBO set,
 * creating and loading one WorkOrder per MBO, keyed by its id attribute.
 */
package psdi.webclient.beans.linear;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

class WorkOrders extends DataSet
{
    public WorkOrders(RESTClientSession session, MboRemote parentMbo, DataSetInfo setInfo, DataSet parent)
    throws MXException, RemoteException
    {
        super(session, parentMbo, setInfo, parent);
    }

    /**
    * Load data for children of this dataset.
    */
    public void loadChildren()
    throws MXException, RemoteException
    {
        // Clearing both lists first makes a reload replace earlier children instead of appending
        // to them.
        items.clear();
        children.clear();
        MboRemote mbo = null;

        for(int i=0; (mbo = mboSet.getMbo(i)) != null; i++)
        {
            String id = mbo.getString(idAttr);

            WorkOrder dataSet = new WorkOrder(session, mbo, setInfo, this);
            putChild(id, dataSet);

            dataSet.loadData();
        }
    }
}
