/*
 * Related-tickets bean for the commodity group: initialize filters by commodity group with an
 * empty commodity, and getMboSetRemote reads COMMTICKETGRP from the application data source's
 * current record. When that record is a ticket, the ticket itself is excluded by ticketuid.
 */
package psdi.webclient.beans.srvcommod;

import java.rmi.RemoteException;

import psdi.app.ticket.TicketRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.beans.common.RelateBean;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.Utility;

public class TicketRecordsBean extends RelateBean
{

    public TicketRecordsBean() {}

    protected void initialize()
        throws MXException, RemoteException
    {
        String commodity = null;
        // In the srvcommod application the code comes from the commodity field, elsewhere from
        // commoditygroup; a value of C1 yields the filters commoditygroup=C1 and commodity=~NULL~.
        if(app.getApp().equals("srvcommod"))
            commodity = app.getBeanForApp().getString("commodity");
        else
            commodity = app.getBeanForApp().getString("commoditygroup");
        // The QBE is reset first so only these two filters apply.
        resetQbe();
        setQbe("commoditygroup", commodity);
        setQbe("commodity", "~NULL~");
    }

    protected MboSetRemote getMboSetRemote()
        throws MXException, RemoteException
    {
        DataBean appBean = Utility.getDataSource(sessionContext, app.getAppHandler());
        MboSetRemote commTicketGRPSet = appBean.getMbo().getMboSet("COMMTICKETGRP");
        TicketRemote ticketRemote = null;
        // The ticketuid exclusion is added only for TICKET-based records; other records get the
        // unfiltered related set.
        if(appBean.getMbo().isBasedOn("TICKET"))
        {
            ticketRemote = (TicketRemote)app.getAppBean().getMbo();
            // Example: ticketuid 120 gives the clause "ticketuid != 120".
            commTicketGRPSet.setWhere("ticketuid != " +  ticketRemote.getInt("ticketuid"));
        }
        return commTicketGRPSet;
    }

}
