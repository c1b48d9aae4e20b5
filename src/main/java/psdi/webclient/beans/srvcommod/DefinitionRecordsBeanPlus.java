/*
 * Table bean for service definitions that follows its parent table: initialize clears the
 * query-by-example and filters on a null parent, and getMboSetRemote reads COMMSRVDEF from the
 * parent bean's current row. It returns null when PMSCSRVDEF is absent from the data dictionary.
 */
package psdi.webclient.beans.srvcommod;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class DefinitionRecordsBeanPlus extends DataBean
{

    public DefinitionRecordsBeanPlus(){}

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
        this.setQbe("parent", "~NULL~");
    }

    protected MboSetRemote getMboSetRemote()
        throws MXException, RemoteException
    {
        MboSetRemote mboSet = null;
        if(MXServer.getMXServer().getMaximoDD().getMboSetInfo("PMSCSRVDEF")==null)
            return mboSet;
        // Uses the parent bean's current row rather than the application record, so the list
        // changes with the row selected in the parent table.
        mboSet = parent.getMbo(parent.getCurrentRow()).getMboSet("COMMSRVDEF");
        return mboSet;
    }
}
