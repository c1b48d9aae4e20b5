package psdi.webclient.beans.linear;

import java.rmi.RemoteException;

import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

/**
 * The root dataset of the linear view: the current record of the application's bean (the
 * asset), drawn from its start to its end measure, with the datasets that the info names below
 * it.
 */
class LinearAsset extends DataSet
{
    LinearAsset(RESTClientSession session, DataSetInfo setInfo, DataBean appBean)
    throws MXException, RemoteException
    {
        // The application bean's current record at construction, possibly null; it is checked on
        // load, not here.
        super(session, appBean.getMbo(), setInfo, null);
    }

    public void loadData()
    throws MXException, RemoteException
    {
        if (loaded)
            return;
        // A missing record is refused before loaded is set, so a later call tries again.
        if (parentMbo == null)
            throw new IllegalStateException("The application has no current record to show");
        // The asset's id and label are set before the children load.
        updateFromMbo(this, parentMbo);
        super.loadData();
        // The asset's own element is added last; super.loadData made no items for this subclass.
        addElement(this, parentMbo);
    }
}
