package psdi.webclient.beans.linear;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * Dataset for one work order, whose own MBO is the parent MBO.
 */
class WorkOrder extends DataSet
{
    public WorkOrder(RESTClientSession session, MboRemote parentMbo, DataSetInfo setInfo, DataSet parent)
    throws RemoteException, MXException
    {
        super(session, parentMbo, setInfo, parent);

        // Only the element data is sent in the JSON, not the attribute map or labels.
        excludeAttributeMapFromJSON = true;
        attributeLabels.clear();

        updateFromMbo(this, parentMbo);
    }

    /**
    * Load data for this dataset and add an element for its work order MBO.
    */
    public void loadData()
    throws MXException, RemoteException
    {
        super.loadData();
        // The work order's element is added to the parent dataset, not to this one.
        addElement(parent, parentMbo);
    }
}
