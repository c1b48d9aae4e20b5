/*
 * Supplies the related-tickets list for the ticket in the application's data source bean, choosing
 * the relationship by the field name its parent ViewTktsWoBean returns from commonField. Reporter
 * fields pick VIEWTKTREP and affected-person fields pick VIEWTKTAFF. The current ticket is then
 * excluded by ticketuid and the rows are sorted by ticketid and class.
 */
package psdi.webclient.beans.servicedesk;

import java.rmi.RemoteException;

import psdi.app.ticket.TicketRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.beans.common.RelateBean;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.Utility;

public class ViewTktsBean extends RelateBean
{

    public ViewTktsBean() {}

    protected MboSetRemote getMboSetRemote()
        throws MXException, RemoteException
    {
        DataBean appBean = Utility.getDataSource(sessionContext, app.getAppHandler());
        MboSetRemote ticketSet = null;
        TicketRemote ticketRemote = (TicketRemote)appBean.getMbo();
        // The parent must be a ViewTktsWoBean, or this cast throws ClassCastException.
        String commonField = ((ViewTktsWoBean)parent).commonField();
        if(commonField.equalsIgnoreCase("reportedby") || commonField.equalsIgnoreCase("reportedbyid") || commonField.equalsIgnoreCase("reportedbyname"))
            ticketSet = ticketRemote.getMboSet("VIEWTKTREP");
        else
        if(commonField.equalsIgnoreCase("affectedperson") || commonField.equalsIgnoreCase("affectedpersonid") || commonField.equalsIgnoreCase("affectedusername"))
            ticketSet = ticketRemote.getMboSet("VIEWTKTAFF");
        // Example: with ticketuid 57 the clause becomes "ticketuid != 57", so the ticket never
        // lists itself; reset is called after both clauses so the set is requeried with them.
        ticketSet.setWhere("ticketuid != " + ticketRemote.getInt("ticketuid"));
        ticketSet.setOrderBy("ticketid,class");
        ticketSet.reset(); 
        return ticketSet; 
    }
    
}
