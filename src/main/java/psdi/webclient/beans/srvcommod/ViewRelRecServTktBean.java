/*
 * Related-tickets bean for a commodity: it reads COMMTICKET from the application data source's
 * current record. When that record is TICKET-based, the ticket itself is removed from the list by
 * ticketuid.
 */
package psdi.webclient.beans.srvcommod;

import java.rmi.RemoteException;

import psdi.app.ticket.TicketRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.beans.common.RelateBean;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.Utility;

public class ViewRelRecServTktBean extends RelateBean
{

    public ViewRelRecServTktBean() {}

    protected MboSetRemote getMboSetRemote()
        throws MXException, RemoteException
    {
        DataBean appBean = Utility.getDataSource(sessionContext, app.getAppHandler());
        MboSetRemote commTicketSet = appBean.getMbo().getMboSet("COMMTICKET");
        TicketRemote ticketRemote = null;
        // Only TICKET-based records get the exclusion; other records return the full related set.
        if(appBean.getMbo().isBasedOn("TICKET"))
        {
            ticketRemote = (TicketRemote)app.getAppBean().getMbo();
            // Example: ticketuid 57 gives "ticketuid != 57".
            commTicketSet.setWhere("ticketuid != " +  ticketRemote.getInt("ticketuid"));

        }
        return commTicketSet;
    }

}
