/*
 * Table bean for a commodity's service offerings: initialize clears the query-by-example and
 * filters on a null parent, and getMboSetRemote reads COMMSRVOFF from the application data
 * source's current record. When the data dictionary has no PMSCSRVOFF object, getMboSetRemote
 * returns null instead.
 */
package psdi.webclient.beans.srvcommod;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.Utility;

public class OfferingRecordsBean extends DataBean
{

    public OfferingRecordsBean(){}

    //reset the qbe and show only records without a parent
    protected void initialize()
        throws MXException, RemoteException
    {
        String commodity = null;
        if(app.getApp().equals("srvcommod"))
            commodity = app.getBeanForApp().getString("commodity");
        else
            commodity = app.getBeanForApp().getString("commoditygroup");
        // The QBE is reset first so earlier filters are cleared before the parent filter is
        // applied.
        resetQbe();
        setQbe("parent", "~NULL~");
    }

    protected MboSetRemote getMboSetRemote()
        throws MXException, RemoteException
    {
        MboSetRemote mboSet = null;
        DataBean appBean = Utility.getDataSource(sessionContext, app.getAppHandler());
        // The relationship is read only when PMSCSRVOFF exists in the data dictionary; otherwise
        // the bean gets a null set.
        if(MXServer.getMXServer().getMaximoDD().getMboSetInfo("PMSCSRVOFF")==null )
            return mboSet;
        mboSet = appBean.getMbo().getMboSet("COMMSRVOFF");
        return mboSet;
    }

}
