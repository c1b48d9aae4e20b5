/*
 * Table bean for service offerings that follows its parent table: initialize clears the
 * query-by-example and filters on a null parent, and getMboSetRemote reads COMMSRVOFF from the
 * parent bean's current row. It returns null when PMSCSRVOFF is absent from the data dictionary.
 */
package psdi.webclient.beans.srvcommod;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class OfferingRecordsBeanPlus extends DataBean
{

    public OfferingRecordsBeanPlus(){}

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
        if(MXServer.getMXServer().getMaximoDD().getMboSetInfo("PMSCSRVOFF")==null )
            return mboSet;
        // Uses the parent bean's current row, so the list changes with the row selected in the
        // parent table.
        mboSet = parent.getMbo(parent.getCurrentRow()).getMboSet("COMMSRVOFF");
        return mboSet;
    }

}
